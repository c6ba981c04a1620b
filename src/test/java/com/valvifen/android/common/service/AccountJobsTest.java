/*
 * Checks the service's account jobs end to end. Each step posts a request event on the default
 * EventBus, waits with await for the matching response event, then checks app's state against the
 * local backend and push servers from ServiceTestBase. The logon tests keep the order the jobs
 * need: an authorize request first yields the nonce, which the logon request then carries. Calling
 * setConnected(false) on app before posting sends the same events down the stored-data path.
 */
package com.valvifen.android.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvifen.android.common.event.EnventUserAnonymouslogonReq;
import com.valvifen.android.common.event.EnventUserAnonymouslogonRes;
import com.valvifen.android.common.event.EventUpdateDispatchReq;
import com.valvifen.android.common.event.EventUpdateDispatchRes;
import com.valvifen.android.common.event.EventUserAuthorizeReq;
import com.valvifen.android.common.event.EventUserAuthorizeRes;
import com.valvifen.android.common.event.EventUserLogonReq;
import com.valvifen.android.common.event.EventUserLogonRes;

import de.greenrobot.event.EventBus;

import org.junit.Test;

public class AccountJobsTest extends ServiceTestBase {

	@Test
	public void dispatchFetchesServersAndRefusesEmptyAccount() {
		EventBus.getDefault().post(new EventUpdateDispatchReq("13800000001", md5("pw"), false));
		assertEquals(1, await(EventUpdateDispatchRes.class).getResultCode());
		// The dispatch reply points the app at the test servers: the push port, and an HTTP URL
		// built from the backend's port.
		assertEquals(push.getPort(), app.getPushServerPort());
		assertEquals("http://127.0.0.1:" + backend.getPort(), app.getApisServerURL());

		// An empty account is refused with code 0 and a fixed message.
		EventBus.getDefault().post(new EventUpdateDispatchReq("", md5("pw"), false));
		EventUpdateDispatchRes res = await(EventUpdateDispatchRes.class);
		assertEquals(0, res.getResultCode());
		assertEquals("参数错误", res.getResultMsg());
	}

	@Test
	public void anonymousLogonOnlineAndOffline() {
		EventBus.getDefault().post(new EnventUserAnonymouslogonReq(false));
		assertEquals(1, await(EnventUserAnonymouslogonRes.class).getResultCode());
		assertTrue(app.isAnonymLogined());
		assertNotNull(app.getToken());
		assertTrue(app.getCurrentUser().getUserId() > 0);

		// With the connection marked down, the second logon gives no token and uses the anonymous
		// id as the account.
		app.setConnected(false);
		EventBus.getDefault().post(new EnventUserAnonymouslogonReq(false));
		assertEquals(1, await(EnventUserAnonymouslogonRes.class).getResultCode());
		assertNull(app.getToken());
		assertEquals(app.getAnonyId(), app.getCurrentUser().getUserAccount());
	}

	@Test
	public void accountLogonSignsInAndRefusesWrongPassword() {
		long userid = backend.addUser("13800000001", "secret");
		String encpass = md5("secret");
		EventBus.getDefault().post(new EventUserAuthorizeReq("13800000001", encpass, false));
		EventUserAuthorizeRes auth = await(EventUserAuthorizeRes.class);
		assertEquals(1, auth.getResultCode());
		// The nonce from the authorize reply is passed on; afterwards the app's token equals the
		// current user's token.
		EventBus.getDefault().post(new EventUserLogonReq(auth.getNonce(), "13800000001", encpass, false));
		assertEquals(1, await(EventUserLogonRes.class).getResultCode());
		assertTrue(app.isUserLogined());
		assertEquals(userid, app.getCurrentUser().getUserId());
		assertEquals(app.getToken(), app.getCurrentUser().getUserToken());

		// A wrong password still gets a nonce; only the logon reply is checked, expecting code 0
		// and a message.
		EventBus.getDefault().post(new EventUserAuthorizeReq("13800000001", md5("wrong"), false));
		auth = await(EventUserAuthorizeRes.class);
		EventBus.getDefault().post(new EventUserLogonReq(auth.getNonce(), "13800000001", md5("wrong"), false));
		EventUserLogonRes res = await(EventUserLogonRes.class);
		assertEquals(0, res.getResultCode());
		assertFalse(res.getResultMsg().isEmpty());
	}

	@Test
	public void accountLogonSubmitsPushLogonAndOfflineChecksStoredPassword() {
		backend.addUser("13800000001", "secret");
		String encpass = md5("secret");
		// Dispatch runs first so the push port is known before logon reaches the push server.
		EventBus.getDefault().post(new EventUpdateDispatchReq("13800000001", encpass, false));
		await(EventUpdateDispatchRes.class);
		EventBus.getDefault().post(new EventUserAuthorizeReq("13800000001", encpass, false));
		String nonce = await(EventUserAuthorizeRes.class).getNonce();
		EventBus.getDefault().post(new EventUserLogonReq(nonce, "13800000001", encpass, false));
		assertEquals(1, await(EventUserLogonRes.class).getResultCode());
		// The push logon finishes after the logon reply, so the test polls for it.
		until(() -> app.isPushLogined());

		app.setConnected(false);
		// Also marks the user logged out, so the next logon is decided against the password stored
		// by the first one.
		app.setUserLogined(false);
		EventBus.getDefault().post(new EventUserAuthorizeReq("13800000001", encpass, false));
		nonce = await(EventUserAuthorizeRes.class).getNonce();
		EventBus.getDefault().post(new EventUserLogonReq(nonce, "13800000001", md5("wrong"), false));
		assertEquals(0, await(EventUserLogonRes.class).getResultCode());
		assertFalse(app.isUserLogined());
		// The same nonce is reused for the retry with the right password.
		EventBus.getDefault().post(new EventUserLogonReq(nonce, "13800000001", encpass, false));
		assertEquals(1, await(EventUserLogonRes.class).getResultCode());
		assertTrue(app.isUserLogined());
	}
}
