/*
 * Wraps one MINA NioSocketConnector whose filter chain can log and then encodes and decodes
 * through the factory from codec(). connect blocks until the attempt ends, and reconn closes the
 * tracked session and connects again. The inner Handler keeps m_session pointing at the newest
 * open session. Each decoded message goes to the listener overload for its type, and the three
 * request-like types may return a reply, which is written on the same session.
 */
package com.valvifen.engine.push.client;

import java.net.InetSocketAddress;

import com.valvifen.engine.push.message.ActiveReq;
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
import com.valvifen.engine.push.message.UserLogonReq;
import com.valvifen.engine.push.message.UserLogonRes;
import com.valvifen.engine.push.protocol.PushCodecFactory;
import com.valvifen.engine.push.protocol.codec.*;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The TCP connection to the push server: hands each message received to the listener and writes back
 * the listener's reply.
 */
public class PushClientEngine {

	private static final Logger logger = LoggerFactory.getLogger(PushClientEngine.class);

	/**
	 * Receives every session event; what it returns for MessageReq, KickoffReq and
	 * UnReadMsgListRes becomes an outgoing frame.
	 */
	private final PushClientListener m_listener;
	private final NioSocketConnector m_connector;
	private String m_host;
	private int m_port;
	/**
	 * The newest opened session; volatile because Handler sets it on MINA's threads while reconn
	 * reads it on the caller's thread.
	 */
	private volatile IoSession m_session;

	// logging puts MINA's LoggingFilter in the chain; keepalive turns on TCP keep-alive.
	public PushClientEngine(PushClientListener listener, boolean logging, boolean keepalive) {
		m_listener = listener;
		m_connector = new NioSocketConnector();
		// A connect attempt gives up after ten seconds.
		m_connector.setConnectTimeoutMillis(10000);
		m_connector.getSessionConfig().setKeepAlive(keepalive);
		if (logging) {
			// Added ahead of the codec, so it logs raw buffers rather than decoded messages.
			m_connector.getFilterChain().addLast("logger", new LoggingFilter());
		}
		m_connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec()));
		m_connector.setHandler(new Handler());
	}

	// What the client sends and receives (Active and Kickoff frames share sid/cid both ways).
	public static PushCodecFactory codec() {
		PushCodecFactory f = new PushCodecFactory();
		f.addMessageEncoder(ActiveReq.class, new ActiveReq_Encoder());
		f.addMessageEncoder(KickoffRes.class, new KickoffRes_Encoder());
		f.addMessageEncoder(MessageReq.class, new MessageReq_Encoder());
		f.addMessageEncoder(MessageRes.class, new MessageRes_Encoder());
		f.addMessageEncoder(ReadedReq.class, new ReadedReq_Encoder());
		f.addMessageEncoder(UserLogonReq.class, new UserLogonReq_Encoder());
		f.addMessageDecoder(new ActiveRes_Decoder());
		f.addMessageDecoder(new KickoffReq_Decoder());
		f.addMessageDecoder(new MessageReq_Decoder());
		f.addMessageDecoder(new MessageRes_Decoder());
		f.addMessageDecoder(new ReadedRes_Decoder());
		f.addMessageDecoder(new UserLogonRes_Decoder());
		f.addMessageDecoder(new TimeRes_Decoder());
		f.addMessageDecoder(new UnReadMsgCntRes_Decoder());
		f.addMessageDecoder(new UnReadMsgListRes_Decoder());
		return f;
	}

	public void setHostPort(String host, int port) {
		m_host = host;
		m_port = port;
	}

	public String getHostPort() {
		// Before any setHostPort this reads null:0.
		return m_host + ":" + m_port;
	}

	// Waits for the connection; onOpen has run when it returns true.
	public boolean connect(String host, int port) {
		// The address is stored first, so reconn can reuse it even when this attempt fails.
		setHostPort(host, port);
		try {
			ConnectFuture future = m_connector.connect(new InetSocketAddress(host, port));
			// Blocks the calling thread until the attempt connects, fails or times out; a failure
			// or a timeout returns false.
			return future.awaitUninterruptibly().isConnected();
		} catch (RuntimeException e) {
			logger.warn("connect " + getHostPort() + " : " + e);
			return false;
		}
	}

	// Drops the current connection, if any, and connects again to the last host and port.
	public boolean reconn() {
		// closeOnFlush lets queued writes go out first, so the old session may close only after
		// the new one has opened.
		disconn(m_session);
		return connect(m_host, m_port);
	}

	public void disconn(IoSession session) {
		if (session != null) {
			// Pending writes are flushed before the close; sessionClosed then reports it only if
			// it is still the tracked session.
			session.closeOnFlush();
		}
	}

	public void destory() {
		// A disposed connector cannot be reused, so a new engine is needed to connect again.
		m_connector.dispose();
	}

	private class Handler extends IoHandlerAdapter {

		@Override
		public synchronized void sessionOpened(IoSession session) {
			m_session = session;
			m_listener.onOpen(session);
		}

		@Override
		public synchronized void sessionClosed(IoSession session) {
			// A connection that reconn has already replaced closes without telling the listener.
			if (session == m_session) {
				m_session = null;
				m_listener.onClose(session);
			}
		}

		@Override
		public void exceptionCaught(IoSession session, Throwable cause) {
			// Only reported; the session is not closed here.
			m_listener.onError(session, cause);
		}

		@Override
		public void messageReceived(IoSession session, Object message) {
			// Stays null for the types that get no reply and for any type not listed, so those are
			// never answered and unknown types are dropped.
			Object reply = null;
			if (message instanceof MessageReq) {
				reply = m_listener.onReceive(session, (MessageReq) message);
			} else if (message instanceof KickoffReq) {
				reply = m_listener.onReceive(session, (KickoffReq) message);
			} else if (message instanceof UnReadMsgListRes) {
				reply = m_listener.onReceive(session, (UnReadMsgListRes) message);
			} else if (message instanceof MessageRes) {
				m_listener.onReceive(session, (MessageRes) message);
			} else if (message instanceof ActiveRes) {
				m_listener.onReceive(session, (ActiveRes) message);
			} else if (message instanceof UserLogonRes) {
				m_listener.onReceive(session, (UserLogonRes) message);
			} else if (message instanceof ReadedRes) {
				m_listener.onReceive(session, (ReadedRes) message);
			} else if (message instanceof UnReadMsgCntRes) {
				m_listener.onReceive(session, (UnReadMsgCntRes) message);
			} else if (message instanceof TimeRes) {
				m_listener.onReceive(session, (TimeRes) message);
			}
			if (reply != null) {
				// The reply goes back on the session that delivered the message, which may no
				// longer be m_session.
				session.write(reply);
			}
		}
	}
}
