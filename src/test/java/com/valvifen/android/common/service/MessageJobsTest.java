/*
 * Drives the service's chat and push-object handling end to end, with replies arriving through the
 * PushServer. User A is logged on, or in two cases not, and a second push client from peer plays
 * the other side. Each test then checks what lands in the database, the shared preferences, the
 * notifications and the bus. Requests go in as bus events through post and results come back
 * through await. What the service's own push session receives is watched with probe, which must be
 * called before the logon that opens that session.
 */
package com.valvifen.android.common.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.valvifen.android.common.event.*;
import com.valvifen.android.common.persist.*;
import com.valvifen.engine.push.message.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.mina.core.session.IoSession;
import org.junit.Test;

/** The service's message jobs: sending, receiving chats and push objects, the offline list, read marks, heartbeat and push logon. */
public class MessageJobsTest extends ServiceTestBase {

	/**
	 * Builds a MessageItem from plain values: from becomes the holder id and to the user id, and
	 * type is cut to a byte.
	 */
	private static MessageItem item(String eventid, long from, long to, int type, String data, String extra) {
		MessageItem m = new MessageItem();
		m.setEventId(eventid);
		m.setHolderId(from);
		m.setUserId(to);
		m.setType((byte) type);
		m.setData(data);
		m.setExtra(extra);
		return m;
	}

	/**
	 * Builds a chat request as a push peer writes it: to becomes its decimal string and the text
	 * its UTF-8 bytes.
	 */
	private static MessageReq chat(String from, long to, int type, String text) throws Exception {
		MessageReq r = new MessageReq();
		// Keeps the low 24 bits of the nano clock, so the sequence number always lies between 0
		// and 16777215 and is never negative.
		r.setSeqNo((int) (System.nanoTime() & 0xffffff));
		r.setFromId(from);
		r.setToId(String.valueOf(to));
		r.setType((byte) type);
		r.setMsgData(text.getBytes("UTF-8"));
		return r;
	}

	/** Title:text of the notification shown. */
	private String shown(int id) {
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		// Returns the literal "null" when nothing is shown under that id, so a cancelled
		// notification can be compared as a string.
		return n == null ? "null" : n.extras.getCharSequence(Notification.EXTRA_TITLE) + ":" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	@Test
	public void sendTextAndAudioRefuseOtherTypesKeepLast() throws Exception {
		long uid = login();
		// The receiver gets its own account and a peer session, so what the service sends can be
		// read from got.
		long to = backend.addUser("13800000003", "secret");
		List<Object> got = new CopyOnWriteArrayList<>();
		peer("13800000003", got);
		post(new EventMessageSendReq(item("101", uid, to, 1, "你好", null)));
		assertEquals(1, await(EventMessageSendRes.class).getResultCode());
		assertEquals("101", await(EventMessageSended.class).getEventId());
		MessageReq in = until(() -> find(got, MessageReq.class));
		// The peer expects the event id 101 as the request's sequence number, and the numeric user
		// ids as from and to.
		assertEquals(uid + "/" + to + "/101/1/你好", in.getFromId() + "/" + in.getToId() + "/" + in.getSeqNo() + "/" + in.getType()
				+ "/" + new String(in.getMsgData(), "UTF-8"));
		assertEquals(1, count(MessageItem.class, "eventId = ? AND sended = 1", "101"));

		File audio = new File(app.getFilesDir(), "a.amr");
		Files.write(audio.toPath(), new byte[] { 1, 2, 3 });
		// Clearing got makes the next find return the audio request rather than the text one still
		// in the list.
		got.clear();
		post(new EventMessageSendReq(item("102", uid, to, 2, audio.getPath(), "7")));
		assertEquals(1, await(EventMessageSendRes.class).getResultCode());
		in = until(() -> find(got, MessageReq.class));
		assertEquals(2, in.getType());
		// For type 2 the item's data is a file path; the payload is extra as four big-endian bytes
		// followed by the file's bytes, so extra 7 and file 1,2,3 give 0,0,0,7,1,2,3.
		assertArrayEquals(new byte[] { 0, 0, 0, 7, 1, 2, 3 }, in.getMsgData());

		for (int type = 3; type <= 4; type++) {
			post(new EventMessageSendReq(item("10" + type, uid, to, type, "x", null)));
			// Types 3 and 4 are refused with result code 0.
			assertEquals(0, await(EventMessageSendRes.class).getResultCode());
		}
		// After the refused sends there is still one MessageLast row for the receiver, and it
		// holds the latest item (type 4, data "x"); the row is kept per user and overwritten by
		// each send, refused or not.
		assertEquals(1, count(MessageLast.class, "userId = ?", to));
		assertEquals(1, count(MessageLast.class, "userId = ? AND type = 4 AND data = ?", to, "x"));
	}

	@Test
	public void receiveChatStoresCountsNotifiesAndAnswersRead() throws Exception {
		// The probe is set before logon so that it sees the push session the logon opens.
		List<Object> mine = probe();
		long uid = login();
		// Contact 501 is updated and awaited before any chat arrives; the notification title below
		// expects that contact's name.
		post(new EventUpdateContactReq(501, 111, uid));
		await(EventUpdateContactRes.class);
		IoSession p = peer("wangli", new CopyOnWriteArrayList<>());
		// The peer is logged on under another account but writes 501 as the sender, and the
		// message is filed under that from id.
		p.write(chat("501", uid, 1, "早上好"));
		assertEquals(501, await(EventMessageReceive.class).getMessage().getUserId());
		assertEquals(1, count(MessageItem.class, "userId = 501 AND comed = 1 AND readed = 0 AND data = ?", "早上好"));
		assertEquals(1, app.getMessageLast(501).getUnreadNum());
		assertEquals("王丽:早上好", shown(501));
		// The ReadedRes reaching the service's session is taken as the answer to the read mark
		// sent for the delivered chat.
		until(() -> find(mine, ReadedRes.class));

		p.write(chat("501", uid, 1, "再见"));
		await(EventMessageReceive.class);
		// The second chat raises the unread count to 2 and replaces the notification under the
		// same id, its text now led by the count "(2条)".
		assertEquals(1, count(MessageLast.class, "userId = 501 AND unreadNum = 2"));
		assertEquals("王丽:(2条)再见", shown(501));
	}

	@Test
	public void receivePushObjectsStoredCountedPostedAndShown() throws Exception {
		long uid = login();
		IoSession p = peer("wangli", new CopyOnWriteArrayList<>());
		// Each type 9 chat carries a JSON object whose obj value picks its kind; each kind's event
		// is awaited before the next is written, so they are handled in order.
		p.write(chat("9", uid, 9, "{obj:1,data:{fuid:9,gid:111,tid:55}}"));
		await(EventPushTopic.class);
		p.write(chat("9", uid, 9, "{obj:18,data:{fuid:9,funame:'李',gid:111,tid:55,pid:3,content:'赞'}}"));
		await(EventPushTopicAttach.class);
		// Only this object carries disp, title and msg, and it is the one expected as the
		// notification under sender id 9.
		p.write(chat("9", uid, 9, "{obj:33,disp:1,title:'通知',msg:'明天放假',data:{nid:7,noticetype:2,noticetitle:'放假'}}"));
		await(EventPushInform.class);
		p.write(chat("9", uid, 9, "{obj:34,data:{aid:3,stuid:4,stuname:'小明',isenter:true}}"));
		await(EventPushAttend.class);
		assertEquals(1, count(PushTopic.class, "holderId = ? AND gid = 111 AND tid = 55 AND readed = 0", uid));
		assertEquals(1, count(PushTopicAttach.class, "holderId = ? AND obj = 18 AND pid = 3 AND content = ?", uid, "赞"));
		assertEquals(1, count(PushInform.class, "holderId = ? AND nid = 7 AND noticetitle = ?", uid, "放假"));
		assertEquals(1, count(PushAttend.class, "holderId = ? AND stuid = 4 AND isenter = 1 AND stuname = ?", uid, "小明"));
		String unread = "";
		// The four counters are read in a fixed order and joined, so "1111" needs each one to be
		// exactly 1; a missed or doubled object shows as another digit in its place.
		for (String kind : new String[] { "1", "2", "3", "inform_2" })
			unread += app.getSharedPreferences("mainer", 0).getInt("unread_" + kind, 0);
		assertEquals("1111", unread);
		assertEquals("通知:明天放假", shown(9));
		// Besides its own table, every push object is also kept as a type 9 MessageItem for user
		// 9.
		assertEquals(4, count(MessageItem.class, "userId = 9 AND type = 9"));
	}

	@Test
	public void offlineListKickoffAndClock() throws Exception {
		List<Object> mine = probe();
		// A is added but not logged on, so the peer's chat to A's id has to wait at the
		// PushServer.
		long uid = backend.addUser(A, "secret");
		List<Object> got = new CopyOnWriteArrayList<>();
		peer("wangli", got).write(chat("501", uid, 1, "离线留言"));
		// The MessageRes to the peer shows the PushServer took the chat while A was offline.
		until(() -> find(got, MessageRes.class));
		assertEquals(1, logon("secret"));
		assertEquals("离线留言", await(EventMessageReceive.class).getMessage().getData());
		// On logon the offline chat comes as an unread list naming sender 501 with one entry, and
		// it is also posted as an ordinary received message.
		UnReadMsgListRes list = until(() -> find(mine, UnReadMsgListRes.class));
		assertEquals("501/1", list.getFromId() + "/" + list.getList().size());
		until(() -> find(mine, ReadedRes.class));
		// Robolectric's SystemClock.setCurrentTimeMillis moves its clock (uptime) on to the time given
		int time = until(() -> find(mine, TimeRes.class)).getServerTime();
		// Server time is in seconds; 1000L makes the product long, since an int product would
		// overflow for any time above 2147483 s.
		until(() -> SystemClock.uptimeMillis() >= time * 1000L);

		// A second push logon with A's own account makes the service receive a KickoffReq; it then
		// drops its push logon and its connection closes.
		peer(A, new CopyOnWriteArrayList<>());
		until(() -> find(mine, KickoffReq.class));
		until(() -> !app.isPushLogined() && !service.getClientSession().isConnected());
	}

	@Test
	public void readedClearZeroesUnreadAndCancels() {
		// No logon is needed: two incoming unread items and a last row counting 2 are written
		// straight through the application.
		for (int i = 0; i < 2; i++) {
			MessageItem m = item("r" + i, 1, 501, 1, "x", null);
			m.setComed(true);
			app.addMessageItem(m);
		}
		MessageLast last = new MessageLast();
		last.setUserId(501);
		last.setUnreadNum(2);
		app.updateMessageLast(last);
		app.notifierShow(501, "王丽", "(2条)x", (byte) 1);
		// The checks follow the post directly with no await, so the clearing has to be finished by
		// the time post returns on this thread.
		post(new EventMessageReadedClear(501));
		assertEquals(1, count(MessageLast.class, "userId = 501 AND unreadNum = 0"));
		assertEquals(2, count(MessageItem.class, "userId = 501 AND readed = 1"));
		assertEquals("null", shown(501));
	}

	@Test
	public void heartbeatAlarmLogsOnToPushAndSendsHeartbeat() throws Exception {
		List<Object> mine = probe();
		// The heartbeat alarm is already scheduled once the service is created, before any logon.
		PendingIntent alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation;
		assertEquals("ACTION_HEARTBEAT_teacher", shadowOf(alarm).getSavedIntent().getAction());
		login();
		// Closing the push session from the client side leaves the app logged on to the backend
		// but off push, the state the heartbeat has to repair.
		service.getClientSession().getSession().closeNow();
		until(() -> !app.isPushLogined());
		// Clearing the probe list makes the UserLogonRes found next belong to the logon that the
		// alarm starts.
		mine.clear();
		alarm.send();
		until(() -> app.isPushLogined() && find(mine, UserLogonRes.class) != null);
		// The second alarm waits until the service's tasks have finished, so it meets a logged-on
		// session and is answered with an ActiveRes.
		until(() -> service.getTaskTracker().count() == 0);
		alarm.send();
		until(() -> find(mine, ActiveRes.class));
	}

	@Test
	public void pushLogonTakesTheBackendsAccountWithItsPasswordOnly() throws Exception {
		List<Object> mine = probe();
		login();
		// another phone resets the password: the app's next push logon, with the old one, is refused
		post(new EventFindPassSmsReq(A));
		// The SMS code comes back on the bus; the reset is then posted to the BackendServer
		// directly as an HTTP form carrying the new password's MD5, passing by the service.
		String form = "mobilephone=" + A + "&smscode=" + await(EventFindPassSmsRes.class).getSmsCode() + "&newpassword=" + md5("new");
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.getPort() + "/um/login/resetpwd").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		service.getClientSession().getSession().closeNow();
		until(() -> !app.isPushLogined());
		mine.clear();
		service.submitUserLogonTask();
		// For push logon, result 1 is the refusal; peer treats 0 as success.
		assertEquals(1, until(() -> find(mine, UserLogonRes.class)).getResult());
		until(() -> service.getTaskTracker().count() == 0);
		assertFalse(app.isPushLogined());
		// Logging on again with the new password goes through the backend and then brings push
		// back.
		assertEquals(1, logon("new"));
		until(() -> app.isPushLogined());
	}
}
