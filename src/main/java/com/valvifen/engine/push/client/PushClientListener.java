/*
 * Callbacks run on the MINA threads that drive the engine's handler, so a slow callback holds up
 * reading from that connection. onError can arrive for any session, not only the tracked one.
 */
package com.valvifen.engine.push.client;

import com.valvifen.engine.push.message.ActiveRes;
import com.valvifen.engine.push.message.KickoffReq;
import com.valvifen.engine.push.message.KickoffRes;
import com.valvifen.engine.push.message.MessageReq;
import com.valvifen.engine.push.message.MessageRes;
import com.valvifen.engine.push.message.ReadedReq;
import com.valvifen.engine.push.message.ReadedRes;
import com.valvifen.engine.push.message.TimeRes;
import com.valvifen.engine.push.message.UnReadMsgCntRes;
import com.valvifen.engine.push.message.UnReadMsgListRes;
import com.valvifen.engine.push.message.UserLogonRes;

import org.apache.mina.core.session.IoSession;

/**
 * What PushClientEngine reports; a non-null return value is written back on the session as the reply.
 */
public interface PushClientListener {

	void onOpen(IoSession session);

	void onClose(IoSession session);

	void onError(IoSession session, Throwable cause);

	/**
	 * The returned MessageRes acknowledges the message; null sends nothing.
	 */
	MessageRes onReceive(IoSession session, MessageReq entity);

	/**
	 * A returned KickoffRes answers the request; its short constructor can copy the request's seq
	 * into it.
	 */
	KickoffRes onReceive(IoSession session, KickoffReq entity);

	/**
	 * A returned ReadedReq is written straight away; null sends nothing.
	 */
	ReadedReq onReceive(IoSession session, UnReadMsgListRes entity);

	void onReceive(IoSession session, MessageRes entity);

	void onReceive(IoSession session, ActiveRes entity);

	void onReceive(IoSession session, UserLogonRes entity);

	void onReceive(IoSession session, ReadedRes entity);

	void onReceive(IoSession session, UnReadMsgCntRes entity);

	void onReceive(IoSession session, TimeRes entity);
}
