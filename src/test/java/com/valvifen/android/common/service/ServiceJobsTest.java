/*
 * Checks the service's account and connection jobs through the bus: third-party logon and logout,
 * password change and SMS reset, token refresh on keep-alive, and push logon at the dispatched
 * address. It also covers IM logon, loading and clearing user data, and reacting to network
 * changes. Each test posts request events and awaits the matching responses, whose result code is
 * 1 when accepted and 0 when refused. It then reads the application's state or the BackendServer's
 * records. MainerService's private timer fields are read through reflection.
 */
package com.valvifen.android.common.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.easemob.chat.EMChatManager;
import com.valvifen.android.common.application.MainerApplication;
import com.valvifen.android.common.event.*;
import com.valvifen.android.common.persist.CacheUpload;
import com.valvifen.android.common.persist.MessageLast;
import com.valvifen.android.common.persist.PushInform;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;

import org.apache.mina.core.session.IoSession;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.BackendServer;

public class ServiceJobsTest extends ServiceTestBase {

	@Test
	public void thirdPartyLogonAndLogout() {
		// An empty nickname with no token is refused with 0.
		post(new EventUser3rdLogonReq("", "oid1", "qq", null));
		assertEquals(0, await(EventUser3rdLogonRes.class).getResultCode());
		post(new EventUser3rdLogonReq("小明", "oid1", "qq", "qqtoken"));
		assertEquals(1, await(EventUser3rdLogonRes.class).getResultCode());
		// The BackendServer files the account under the platform and the open id joined by an
		// underscore.
		BackendServer.Account acc = backend.account("qq_oid1");
		assertEquals("小明", acc.nickname);
		assertTrue(app.isThirdLogined());
		assertEquals(acc.userid, app.getCurrentUser().getUserId());
		assertNotNull(app.getToken());

		// A notification is shown first so that the logout can be seen cancelling all of them.
		app.notifierShow(7, "t", "x", (byte) 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		post(new EventUserLogoutReq());
		assertEquals(1, await(EventUserLogoutRes.class).getResultCode());
		assertTrue(app.isAnonymLogined());
		assertNull(app.getToken());
		assertEquals(app.getAnonyId(), app.getCurrentUser().getUserAccount());
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void changePasswordAndResetBySms() {
		backend.addUser(A, "secret");
		assertEquals(1, logon("secret"));
		// The old password goes in as its MD5 and the new one as plain text; afterwards the stored
		// password is the MD5 of the new one.
		post(new EventUserChgPassReq(md5("wrong"), "pw2"));
		assertEquals(0, await(EventUserChgPassRes.class).getResultCode());
		post(new EventUserChgPassReq(md5("secret"), "pw2"));
		assertEquals(1, await(EventUserChgPassRes.class).getResultCode());
		assertEquals(md5("pw2"), app.getCurrentUser().getUserEncpass());
		assertEquals(1, logon("pw2"));

		post(new EventFindPassSmsReq(A));
		EventFindPassSmsRes sms = await(EventFindPassSmsRes.class);
		assertEquals(1, sms.getResultCode());
		// A wrong SMS code is refused; only after the right code from the find-pass response does
		// pw2 stop working.
		post(new EventUserChgPassBySmsReq(A, "x", "pw3"));
		assertEquals(0, await(EventUserChgPassBySmsRes.class).getResultCode());
		post(new EventUserChgPassBySmsReq(A, sms.getSmsCode(), "pw3"));
		assertEquals(1, await(EventUserChgPassBySmsRes.class).getResultCode());
		assertEquals(0, logon("pw2"));
		assertEquals(1, logon("pw3"));
	}

	@Test
	public void keepAliveRefreshesExpiringToken() {
		backend.addUser(A, "secret");
		assertEquals(1, logon("secret"));
		final String old = app.getToken();
		// Moving the expiry to 5 s from now makes the token due for refresh at the next
		// keep-alive.
		app.setToken(old, System.currentTimeMillis() + 5000);
		service.KeepAlive();
		assertNotNull(await(EventRefreshTokenReq.class));
		until(() -> !old.equals(app.getToken()));
		assertTrue(app.getTtl() > System.currentTimeMillis() + 3600000L);
		// With a fresh token a second keep-alive posts no refresh request; await already removed
		// the first one from events, so any request still there is new.
		service.KeepAlive();
		synchronized (events) {
			for (Object e : events)
				assertFalse(e instanceof EventRefreshTokenReq);
		}
	}

	@Test
	public void pushLogonAtDispatchedAddress() {
		backend.addUser(A, "secret");
		assertEquals(1, logon("secret"));
		until(() -> app.isPushLogined());
		IoSession s = service.getClientSession().getSession();
		// The app's dispatch URL points at the BackendServer, so the push session's remote port
		// must come from the dispatch answer.
		assertEquals(push.getPort(), ((InetSocketAddress) s.getRemoteAddress()).getPort());
	}

	@Test
	public void imLogon() {
		// Logging out first keeps an earlier connection from making the empty-credential case
		// pass.
		EMChatManager.getInstance().logout();
		post(new EventLoginHuanXinReq("", ""));
		assertEquals(0, await(EventLoginHuanXinRes.class).getResultCode());
		assertFalse(EMChatManager.getInstance().isConnected());
		post(new EventLoginHuanXinReq("1001", md5("1001salt")));
		assertEquals(1, await(EventLoginHuanXinRes.class).getResultCode());
		assertTrue(EMChatManager.getInstance().isConnected());
	}

	@Test
	public void userDataLoadsCachesReportsDeviceAndClears() {
		final long uid = backend.addUser(A, "secret");
		assertEquals(1, logon("secret"));
		// Waiting for the logon's own device report and then clearing it makes the report checked
		// later come from EventLoadUserData.
		until(() -> device(uid) != null);
		synchronized (backend) {
			backend.devices.clear();
		}
		CacheUpload up = new CacheUpload();
		up.setHolderId(uid);
		up.setFilePath("/tmp/up1.jpg");
		app.getDbHelper().save(up);
		MessageLast last = new MessageLast();
		last.setHolderId(uid);
		last.setUserId(77);
		app.getDbHelper().save(last);
		app.getDbHelper().save(new PushInform(1, "a", null, 1, 1, "t", "c", 1, null, 0, uid));

		// Mode 1 loads the stored records and reports the device; mode 2 clears them.
		post(new EventLoadUserData(uid, 1));
		assertEquals("teacher", until(() -> device(uid)).get("apptype"));
		assertNotNull(app.getCacheUpload("/tmp/up1.jpg"));
		assertNotNull(app.getMessageLast(77));
		// The one stored PushInform counts as one unread under unread_3.
		assertEquals(1, unread());
		post(new EventLoadUserData(uid, 2));
		assertNull(app.getCacheUpload("/tmp/up1.jpg"));
		assertNull(app.getMessageLast(77));
		// -1 is the default in unread, so clearing removes the key rather than setting it to zero.
		assertEquals(-1, unread());
	}

	private Map<String, String> device(long uid) {
		synchronized (backend) {
			return backend.devices.get(uid);
		}
	}

	private int unread() {
		return app.getSharedPreferences(MainerApplication.PREFS, 0).getInt("unread_3", -1);
	}

	@Test
	public void connectivityDisconnectsAndReconnects() {
		backend.addUser(A, "secret");
		assertEquals(1, logon("secret"));
		until(() -> app.isPushLogined());
		IoSession first = service.getClientSession().getSession();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the broadcast must lead to an inactive change event, push logged
		// off and all three timers dropped.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertFalse(await(EventConnectivityChange.class).isActive());
		until(() -> !app.isPushLogined() && timers(false));
		assertFalse(app.isConnected());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(await(EventConnectivityChange.class).isActive());
		until(() -> app.isPushLogined() && timers(true));
		// Coming back opens a new push session rather than reusing the closed one.
		assertNotSame(first, service.getClientSession().getSession());
		assertTrue(app.isWifi());
	}

	@Test
	public void afterLogoutANetworkChangeLogsTheAnonymousUserOnToPush() {
		post(new EnventUserAnonymouslogonReq(false));
		assertEquals(1, await(EnventUserAnonymouslogonRes.class).getResultCode());
		backend.addUser(A, "secret");
		assertEquals(1, logon("secret"));
		until(() -> app.isPushLogined());
		post(new EventUserLogoutReq());
		assertEquals(1, await(EventUserLogoutRes.class).getResultCode());
		until(() -> !app.isPushLogined());

		// The network is unchanged and still active; the broadcast alone brings the anonymous user
		// back on push.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(await(EventConnectivityChange.class).isActive());
		until(() -> app.isPushLogined());
		assertEquals(app.getAnonyId(), app.getCurrentUser().getUserAccount());
	}

	/**
	 * True only when each timer field is set when on is true, or null when on is false; with on
	 * false and m_cacheservice still set it returns false, so until keeps polling.
	 */
	private boolean timers(boolean on) throws Exception {
		for (String name : new String[] { "m_keepaliveservice", "m_connectivityservice", "m_cacheservice" }) {
			Field f = MainerService.class.getDeclaredField(name);
			f.setAccessible(true);
			if ((f.get(service) != null) != on)
				return false;
		}
		return true;
	}
}
