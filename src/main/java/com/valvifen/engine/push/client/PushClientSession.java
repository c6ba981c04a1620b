/*
 * Holds one shared session reference so app code can send without the engine. Each send method
 * builds or passes a message to write, which silently drops it when no session is set.
 */
package com.valvifen.engine.push.client;

import com.valvifen.engine.push.message.ActiveReq;
import com.valvifen.engine.push.message.MessageReq;
import com.valvifen.engine.push.message.ReadedReq;
import com.valvifen.engine.push.message.UserLogonReq;

import org.apache.mina.core.session.IoSession;

/**
 * The process's open connection to the push server, as the listener's onOpen and onClose set it.
 */
public class PushClientSession {

	private static final PushClientSession instance = new PushClientSession();

	/**
	 * Volatile because MINA's threads set it while app threads read it.
	 */
	private volatile IoSession m_session;

	public static PushClientSession Instance() {
		return instance;
	}

	public IoSession getSession() {
		return m_session;
	}

	public void setSession(IoSession session) {
		m_session = session;
	}

	public boolean isConnected() {
		IoSession session = m_session;
		// Read once into a local, so the null check and isConnected test the same session.
		return session != null && session.isConnected();
	}

	// Heartbeat: the server answers ActiveRes.
	public void active() {
		write(new ActiveReq());
	}

	public void sendUserLogon(UserLogonReq req) {
		write(req);
	}

	public void sendMessage(MessageReq req) {
		write(req);
	}

	// Tells the server that the messages from fromId have been read.
	public void readed(String fromId) {
		write(new ReadedReq(fromId));
	}

	private void write(Object message) {
		// onClose may clear the session after the caller's isConnected check.
		IoSession session = m_session;
		if (session != null) {
			session.write(message);
		}
	}
}
