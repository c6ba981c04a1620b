/*
 * Round-trips every push message through the codecs of both ends and checks that each demux
 * decoder accepts only frames of its own kind. Upstream messages are encoded with
 * PushClientEngine.codec() and decoded with PushServer.codec(), and downstream messages go the
 * other way. Each decode must consume the whole frame and yield an equal object, compared as Gson
 * JSON. A second pass checks each decoder's decodable: NEED_DATA for its frame missing its last
 * byte, OK for any frame whose header sid and cid match its own, and NOT_OK otherwise. encode and
 * decode drive the factories through a MINA ProtocolCodecSession and take the first queued output.
 */
package com.valvifen.engine.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.Charset;

import com.google.gson.Gson;
import com.valvifen.engine.push.client.PushClientEngine;
import com.valvifen.engine.push.message.*;
import com.valvifen.engine.push.protocol.PushCodecFactory;
import com.valvifen.engine.push.protocol.codec.*;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;
import org.junit.Test;

import standin.PushServer;

public class PushCodecTest {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	@Test
	public void everyMessageRoundTripsAndOnlyItsDecoderTakesIt() throws Exception {
		// Every field is set to a non-default value, so the JSON comparison catches any field the
		// codec drops.
		MessageReq msg = new MessageReq();
		msg.setSeqNo(42);
		msg.setFromId("1001");
		msg.setToId("1002");
		msg.setCreateTime(1700000000);
		msg.setType((byte) 1);
		msg.setMsgData("你好".getBytes(UTF8));
		msg.setAttach("附件");
		UnReadMsgListRes list = new UnReadMsgListRes("1001");
		// Two list items with distinct values test that item order and count survive.
		for (int i = 0; i < 2; i++) {
			UnReadMsgListRes.Item item = new UnReadMsgListRes.Item();
			item.fromId = "1001";
			item.fromAvatar = "7" + i;
			item.createTime = 1700000000 + i;
			item.type = (byte) (i + 1);
			item.msgData = ("第" + i).getBytes(UTF8);
			list.getList().add(item);
		}
		// message, the decoder of its kind, whether the client sends it
		Object[][] cases = {
			{ new ActiveReq(), new ActiveReq_Decoder(), true },
			{ new ActiveRes(), new ActiveRes_Decoder(), false },
			{ new KickoffReq(1001, 1), new KickoffReq_Decoder(), false },
			{ new KickoffRes((short) 5), new KickoffRes_Decoder(), true },
			{ msg, new MessageReq_Decoder(), true },
			{ msg, new MessageReq_Decoder(), false },
			{ new MessageRes(42, "1001"), new MessageRes_Decoder(), true },
			{ new MessageRes(43, "用户"), new MessageRes_Decoder(), false },
			{ new ReadedReq("1001"), new ReadedReq_Decoder(), true },
			{ new ReadedRes(), new ReadedRes_Decoder(), false },
			{ new UserLogonReq("13800000000", "密码", "12", 2), new UserLogonReq_Decoder(), true },
			{ new UserLogonRes(0, 1700000000), new UserLogonRes_Decoder(), false },
			{ new TimeRes(1700000001), new TimeRes_Decoder(), false },
			{ new UnReadMsgCntRes(3), new UnReadMsgCntRes_Decoder(), false },
			{ list, new UnReadMsgListRes_Decoder(), false } };
		Gson gson = new Gson();
		IoBuffer[] frames = new IoBuffer[cases.length];
		for (int i = 0; i < cases.length; i++) {
			boolean up = (Boolean) cases[i][2];
			frames[i] = encode(up ? PushClientEngine.codec() : PushServer.codec(), cases[i][0]);
			// A duplicate is decoded, so frames[i] keeps its position for the decodable checks.
			IoBuffer in = frames[i].duplicate();
			Object back = decode(up ? PushServer.codec() : PushClientEngine.codec(), in);
			assertFalse(in.hasRemaining());
			assertEquals(cases[i][0].getClass(), back.getClass());
			// The message classes are compared by their Gson JSON, so field values are matched
			// without relying on equals.
			assertEquals(gson.toJson(cases[i][0]), gson.toJson(back));
		}
		for (int i = 0; i < cases.length; i++) {
			Header m = (Header) cases[i][0];
			MessageDecoder decoder = (MessageDecoder) cases[i][1];
			IoBuffer part = frames[i].duplicate();
			// Dropping the final byte leaves a frame with a complete header but short data.
			part.limit(part.limit() - 1);
			assertEquals(MessageDecoderResult.NEED_DATA, decoder.decodable(null, part));
			for (int j = 0; j < cases.length; j++) {
				Header other = (Header) cases[j][0];
				// Rows share a kind when sid and cid match. MessageReq and MessageRes each appear
				// twice, so their decoders must also accept their twin frames.
				boolean same = other.getSid() == m.getSid() && other.getCid() == m.getCid();
				assertEquals(same ? MessageDecoderResult.OK : MessageDecoderResult.NOT_OK,
						decoder.decodable(null, frames[j].duplicate()));
			}
		}
	}

	private static IoBuffer encode(PushCodecFactory codec, Object message) throws Exception {
		ProtocolCodecSession session = new ProtocolCodecSession();
		codec.getEncoder(session).encode(session, message, session.getEncoderOutput());
		// The first buffer the encoder wrote to the session's queue is taken as the whole frame.
		return (IoBuffer) session.getEncoderOutputQueue().poll();
	}

	private static Object decode(PushCodecFactory codec, IoBuffer in) throws Exception {
		ProtocolCodecSession session = new ProtocolCodecSession();
		codec.getDecoder(session).decode(session, in, session.getDecoderOutput());
		return session.getDecoderOutputQueue().poll();
	}
}
