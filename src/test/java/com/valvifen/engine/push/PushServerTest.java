package com.valvifen.engine.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.valvifen.engine.push.client.PushClientEngine;
import com.valvifen.engine.push.client.PushClientListener;
import com.valvifen.engine.push.client.PushClientSession;
import com.valvifen.engine.push.message.*;

import org.apache.mina.core.session.IoSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.PushServer;

public class PushServerTest {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private PushServer server;
	private final List<PushClientEngine> engines = new ArrayList<PushClientEngine>();

	// Records what arrives and answers as MainerService's listener does.
	static class Client implements PushClientListener {
		final BlockingQueue<Object> got = new LinkedBlockingQueue<Object>();
		volatile IoSession session;

		public void onOpen(IoSession s) { session = s; }
		public void onClose(IoSession s) { got.add("closed"); }
		public void onError(IoSession s, Throwable cause) { got.add(cause); }
		public MessageRes onReceive(IoSession s, MessageReq e) { got.add(e); return new MessageRes(e.getSeqNo(), e.getFromId()); }
		public KickoffRes onReceive(IoSession s, KickoffReq e) { got.add(e); return new KickoffRes(e.getSeq()); }
		public ReadedReq onReceive(IoSession s, UnReadMsgListRes e) { got.add(e); return new ReadedReq(e.getFromId()); }
		public void onReceive(IoSession s, MessageRes e) { got.add(e); }
		public void onReceive(IoSession s, ActiveRes e) { got.add(e); }
		public void onReceive(IoSession s, UserLogonRes e) { got.add(e); }
		public void onReceive(IoSession s, ReadedRes e) { got.add(e); }
		public void onReceive(IoSession s, UnReadMsgCntRes e) { got.add(e); }
		public void onReceive(IoSession s, TimeRes e) { got.add(e); }

		// The next arrival of that type, skipping others.
		<T> T await(Class<T> type) throws InterruptedException {
			for (Object o; (o = got.poll(5, TimeUnit.SECONDS)) != null;) {
				if (type.isInstance(o)) {
					return type.cast(o);
				}
			}
			throw new AssertionError("no " + type.getSimpleName());
		}

		// Points the process's PushClientSession at this client.
		PushClientSession use() {
			PushClientSession.Instance().setSession(session);
			return PushClientSession.Instance();
		}
	}

	@Before
	public void start() throws Exception {
		server = new PushServer(0);
		server.start();
	}

	@After
	public void stop() {
		for (PushClientEngine e : engines) {
			e.destory();
		}
		server.stop();
	}

	private Client logon(String account) throws Exception {
		Client c = new Client();
		PushClientEngine engine = new PushClientEngine(c, false, false);
		engines.add(engine);
		assertTrue(engine.connect("127.0.0.1", server.getPort()));
		c.use().sendUserLogon(new UserLogonReq(account, "encpass", "1", 1));
		assertEquals(0, c.await(UserLogonRes.class).getResult());
		assertTrue(Math.abs(c.await(TimeRes.class).getServerTime() - System.currentTimeMillis() / 1000) < 5);
		return c;
	}

	private static MessageReq message(int seqno, String from, String to, String text) {
		MessageReq m = new MessageReq();
		m.setSeqNo(seqno);
		m.setFromId(from);
		m.setToId(to);
		m.setCreateTime((int) (System.currentTimeMillis() / 1000));
		m.setType((byte) 1);
		m.setMsgData(text.getBytes(UTF8));
		return m;
	}

	@Test
	public void messageReceiptAndHeartbeatBetweenTwoClients() throws Exception {
		Client a = logon("1001");
		Client b = logon("1002");
		a.use().sendMessage(message(7, "1001", "1002", "你好"));
		MessageReq got = b.await(MessageReq.class);
		assertEquals("1001", got.getFromId());
		assertEquals("你好", new String(got.getMsgData(), UTF8));
		assertEquals(7, a.await(MessageRes.class).getSeqNo());
		b.use().readed("1001");
		b.await(ReadedRes.class);
		a.use().active();
		a.await(ActiveRes.class);
	}

	@Test
	public void offlineMessageArrivesAsUnreadListAtLogon() throws Exception {
		Client a = logon("1001");
		a.use().sendMessage(message(8, "1001", "1003", "早上好"));
		assertEquals(8, a.await(MessageRes.class).getSeqNo());
		server.setUserId("carol", "1003");
		Client c = logon("carol");
		assertEquals(1, c.await(UnReadMsgCntRes.class).getCount());
		UnReadMsgListRes list = c.await(UnReadMsgListRes.class);
		assertEquals("1001", list.getFromId());
		assertEquals(1, list.getList().size());
		assertEquals("早上好", new String(list.getList().get(0).msgData, UTF8));
		// the listener's ReadedReq is answered
		c.await(ReadedRes.class);
	}

	@Test
	public void secondLogonKicksTheFirst() throws Exception {
		Client first = logon("1001");
		Client second = logon("1001");
		assertEquals(1001, first.await(KickoffReq.class).getUserId());
		// the server closes the kicked session once its KickoffRes is in
		first.await(String.class);
		Client other = logon("1002");
		other.use().sendMessage(message(9, "1002", "1001", "还在吗"));
		assertEquals("还在吗", new String(second.await(MessageReq.class).getMsgData(), UTF8));
	}
}
