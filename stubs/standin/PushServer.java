// Stand-in for the app's push server (the maker's, not available): a MINA server on a loopback port that
// speaks the push protocol through the engine's own codecs and keeps sessions and waiting messages in
// memory. The backend stand-in starts it and tells it the accounts that may log on.
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.valvifen.engine.push.message.*;
import com.valvifen.engine.push.protocol.PushCodecFactory;
import com.valvifen.engine.push.protocol.codec.*;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class PushServer extends IoHandlerAdapter {

	private static final String ID = "userid";

	private final int port;
	private final NioSocketAcceptor acceptor = new NioSocketAcceptor();
	// logged-on sessions and messages not yet read, by user id
	private final Map<String, IoSession> online = new HashMap<String, IoSession>();
	private final Map<String, List<MessageReq>> waiting = new HashMap<String, List<MessageReq>>();
	// by account: the password hash that a push logon must send, and the user id that messages name in toId
	private final Map<String, String[]> accounts = new HashMap<String, String[]>();

	public PushServer(int port) {
		this.port = port;
	}

	// What the server sends and receives, the mirror of PushClientEngine.codec().
	public static PushCodecFactory codec() {
		PushCodecFactory f = new PushCodecFactory();
		f.addMessageEncoder(ActiveRes.class, new ActiveRes_Encoder());
		f.addMessageEncoder(KickoffReq.class, new KickoffReq_Encoder());
		f.addMessageEncoder(MessageReq.class, new MessageReq_Encoder());
		f.addMessageEncoder(MessageRes.class, new MessageRes_Encoder());
		f.addMessageEncoder(ReadedRes.class, new ReadedRes_Encoder());
		f.addMessageEncoder(UserLogonRes.class, new UserLogonRes_Encoder());
		f.addMessageEncoder(TimeRes.class, new TimeRes_Encoder());
		f.addMessageEncoder(UnReadMsgCntRes.class, new UnReadMsgCntRes_Encoder());
		f.addMessageEncoder(UnReadMsgListRes.class, new UnReadMsgListRes_Encoder());
		f.addMessageDecoder(new ActiveReq_Decoder());
		f.addMessageDecoder(new KickoffRes_Decoder());
		f.addMessageDecoder(new MessageReq_Decoder());
		f.addMessageDecoder(new MessageRes_Decoder());
		f.addMessageDecoder(new ReadedReq_Decoder());
		f.addMessageDecoder(new UserLogonReq_Decoder());
		return f;
	}

	public void start() throws IOException {
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec()));
		acceptor.setHandler(this);
		acceptor.bind(new InetSocketAddress("127.0.0.1", port));
	}

	// The bound port, also when 0 was asked for.
	public int getPort() {
		return acceptor.getLocalAddress().getPort();
	}

	public void stop() {
		acceptor.unbind();
		acceptor.dispose();
	}

	// The backend stand-in tells each account that it makes or changes.
	synchronized void setAccount(String account, String encpass, String userId) {
		accounts.put(account, new String[] { encpass, userId });
	}

	@Override
	public synchronized void messageReceived(IoSession session, Object message) {
		if (message instanceof UserLogonReq) {
			logon(session, (UserLogonReq) message);
		} else if (message instanceof ActiveReq) {
			ActiveRes res = new ActiveRes();
			res.setSeq(((ActiveReq) message).getSeq());
			session.write(res);
		} else if (message instanceof MessageReq) {
			MessageReq req = (MessageReq) message;
			IoSession to = online.get(req.getToId());
			if (to != null) {
				to.write(req);
			} else {
				queue(req.getToId()).add(req);
			}
			MessageRes res = new MessageRes(req.getSeqNo(), req.getFromId());
			res.setSeq(req.getSeq());
			session.write(res);
		} else if (message instanceof ReadedReq) {
			ReadedReq req = (ReadedReq) message;
			List<MessageReq> list = queue((String) session.getAttribute(ID));
			for (int i = list.size() - 1; i >= 0; i--) {
				if (Objects.equals(list.get(i).getFromId(), req.getFromId())) {
					list.remove(i);
				}
			}
			ReadedRes res = new ReadedRes();
			res.setSeq(req.getSeq());
			session.write(res);
		} else if (message instanceof KickoffRes) {
			// The kicked session has answered: it is closed.
			session.closeOnFlush();
		}
		// A MessageRes only acknowledges a forwarded message.
	}

	private void logon(IoSession session, UserLogonReq req) {
		String[] known = accounts.get(req.getAccount());
		boolean accepted = known != null && Objects.equals(known[0], req.getEncpass());
		int now = (int) (System.currentTimeMillis() / 1000);
		// result 1: unknown account or wrong password, and no session
		UserLogonRes res = new UserLogonRes(accepted ? 0 : 1, now);
		res.setSeq(req.getSeq());
		session.write(res);
		if (!accepted) {
			return;
		}
		String id = known[1];
		session.setAttribute(ID, id);
		IoSession old = online.put(id, session);
		if (old != null && old != session) {
			// reason 1: logged on elsewhere
			old.write(new KickoffReq(id.matches("\\d{1,9}") ? Integer.parseInt(id) : 0, 1));
		}
		session.write(new TimeRes(now));
		// Messages left while offline stay until a ReadedReq names their sender.
		List<MessageReq> list = queue(id);
		if (list.isEmpty()) {
			return;
		}
		session.write(new UnReadMsgCntRes(list.size()));
		Map<String, UnReadMsgListRes> bysender = new LinkedHashMap<String, UnReadMsgListRes>();
		for (MessageReq m : list) {
			if (!bysender.containsKey(m.getFromId())) {
				bysender.put(m.getFromId(), new UnReadMsgListRes(m.getFromId()));
			}
			UnReadMsgListRes.Item item = new UnReadMsgListRes.Item();
			item.fromId = m.getFromId();
			// MainerService takes fromAvatar as the message's sequence number.
			item.fromAvatar = String.valueOf(m.getSeqNo());
			item.createTime = m.getCreateTime();
			item.type = m.getType();
			item.msgData = m.getMsgData();
			bysender.get(m.getFromId()).getList().add(item);
		}
		for (UnReadMsgListRes each : bysender.values()) {
			session.write(each);
		}
	}

	private List<MessageReq> queue(String id) {
		if (!waiting.containsKey(id)) {
			waiting.put(id, new ArrayList<MessageReq>());
		}
		return waiting.get(id);
	}

	@Override
	public synchronized void sessionClosed(IoSession session) {
		online.remove(session.getAttribute(ID), session);
	}
}
