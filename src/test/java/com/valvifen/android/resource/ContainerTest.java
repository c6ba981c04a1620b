/*
 * Checks ContainerActivity's tab switching and back-key exit, the logon screen, and how push
 * payloads become stored messages, notifications and the unread dot on the tab bar. tab() checks
 * each tab's highlighting by its label colour and by whether that tab's marker view is shown.
 * push() builds a payload and broadcasts it to the app's own package, and opens() maps a message's
 * notify id to the intent its notification would launch. The push test logs in first, so the
 * container's start runs the authorize and logon chain before any payload arrives.
 */
package com.valvifen.android.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.valvifen.android.common.event.EnventUserAnonymouslogonRes;
import com.valvifen.android.common.event.EventSelectedUnreadMessageRes;
import com.valvifen.android.common.event.EventUserAuthorizeRes;
import com.valvifen.android.common.event.EventUserLogonRes;
import com.valvifen.android.common.persist.MyMessage;
import com.valvifen.android.common.service.ServiceTestBase;
import com.valvifen.android.resource.event.EventReplaceFragReq;
import com.valvifen.android.resource.ui.activity.ContainerActivity;
import com.valvifen.android.resource.ui.activity.CreditActivity;
import com.valvifen.android.resource.ui.activity.ResourceSpecialActivity;
import com.valvifen.android.resource.ui.activity.ResourceWebViewerActivity;
import com.valvifen.android.resource.ui.activity.UserLogonActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class ContainerTest extends ServiceTestBase {

	/**
	 * Runs the tasks already due on the main looper without moving the clock.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Only tab i is highlighted and only its fragment's view shows. */
	private static void tab(Activity a, int i) {
		// labels and views are paired by index: the resource title with the resource list, the
		// favourites title with the logon button of a logged-out favourites tab, and the profile
		// title with the profile list.
		int[] labels = { R.id.label_tv_resource_title, R.id.label_tv_favorite_title, R.id.label_tv_profile_title };
		int[] views = { R.id.lv_resource, R.id.btn_user_logon, R.id.lv_profile };
		int pressed = a.getResources().getColor(R.color.tab_nav_bar_title_pressed);
		for (int k = 0; k < 3; k++) {
			// Only the chosen label has the pressed colour. A view that is not found counts as not
			// shown.
			assertEquals(k == i, ((TextView) a.findViewById(labels[k])).getCurrentTextColor() == pressed);
			View v = a.findViewById(views[k]);
			assertEquals(k == i, v != null && v.isShown());
		}
	}

	@Test
	public void tabsSwitchReplaceReturnsToResourcesBackTwiceExits() {
		ContainerActivity a = show(ContainerActivity.class, null);
		// on start: dispatch, then the anonymous logon
		assertEquals(1, await(EnventUserAnonymouslogonRes.class).getResultCode());
		assertTrue(app.isAnonymLogined());
		tab(a, 0);
		a.findViewById(R.id.id_tab_bottom_favorite).performClick();
		idle();
		tab(a, 1);
		a.findViewById(R.id.id_tab_bottom_profile).performClick();
		idle();
		tab(a, 2);
		// The replace request returns to the resource tab and removes the profile list from the
		// view tree.
		post(new EventReplaceFragReq());
		idle();
		tab(a, 0);
		assertNull(a.findViewById(R.id.lv_profile));

		// The first back press only shows a toast. After 2 s of looper time the window has passed,
		// so the second press is treated as a first one again, and the third press, coming at
		// once, finishes the activity.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		a.dispatchKeyEvent(back);
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(back);
		assertTrue(a.isFinishing());
		// Lets the delayed work left by the last press run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void logonScreenRefusesEmptyFieldAndLogsIn() {
		show(ContainerActivity.class, null);
		await(EnventUserAnonymouslogonRes.class);
		backend.addUser(A, "secret");
		final UserLogonActivity logon = show(UserLogonActivity.class, null);
		((EditText) logon.findViewById(R.id.et_account)).setText(A);
		// With the password empty, the logon only shows a toast.
		logon.findViewById(R.id.btn_logon).performClick();
		assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
		((EditText) logon.findViewById(R.id.et_password)).setText("secret");
		logon.findViewById(R.id.btn_logon).performClick();
		until(() -> logon.isFinishing());
		// The logon ends with RESULT_OK and the application records the user as logged in under A.
		assertEquals(Activity.RESULT_OK, shadowOf(logon).getResultCode());
		assertTrue(app.isUserLogined());
		assertEquals(A, app.getUserAccount());
	}

	private void push(int type, int objid, String weburl, String extdata) throws Exception {
		// The payload holds objtype, op 1, objid, a pushtime equal to the type, a lock title and
		// message, and the weburl and extdata nested as a JSON string under data. It is sent as
		// UTF-8 bytes in a broadcast addressed by action and package to the app itself.
		JSONObject data = new JSONObject().put("weburl", weburl).put("extdata", extdata);
		JSONObject p = new JSONObject().put("objtype", type).put("op", 1).put("objid", objid).put("pushtime", type)
				.put("locktitle", "title" + type).put("lockmsg", "msg" + type).put("data", data.toString());
		Intent intent = new Intent("com.igexin.sdk.action." + app.getPackageName()).setPackage(app.getPackageName());
		app.sendBroadcast(intent.putExtra("action", 10001).putExtra("payload", p.toString().getBytes("UTF-8")));
	}

	/** The notification of the message with this notify id: what a tap on it opens. */
	private Intent opens(ShadowNotificationManager nm, long notifyid) {
		// Finds the stored message with this notify id and uses its row id as the notification id,
		// so get(0) throws when no such message is stored. The saved intent is read from the
		// notification's PendingIntent.
		int id = app.getDbHelper().findAllByWhere(MyMessage.class, "notifyid = ?", notifyid).get(0).getId();
		return shadowOf(nm.getNotification(id).contentIntent).getSavedIntent();
	}

	@Test
	public void accountChainOnStartThenPushPayloadsNotifyAndShowTheDot() throws Exception {
		login();
		ContainerActivity a = show(ContainerActivity.class, null);
		assertEquals(A, await(EventUserAuthorizeRes.class).getAccount());
		assertEquals(1, await(EventUserLogonRes.class).getResultCode());
		final View dot = a.findViewById(R.id.img_tab_tip);
		assertEquals(View.GONE, dot.getVisibility());

		String page = "http://127.0.0.1:" + backend.getPort() + "/start1.png";
		// Type 1 carries a page URL, type 2 a store redirect, and types 3 and 4 resource ids. All
		// four are stored unread, so the dot shows, and four notifications are read back below by
		// notify ids 1 to 4.
		push(1, 0, page, "");
		push(2, 0, "", "/mall");
		push(3, 103, "", "");
		push(4, 102, "", "");
		until(() -> dot.getVisibility() == View.VISIBLE);
		assertEquals(4, count(MyMessage.class, "read = '0'"));
		final ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		until(() -> nm.size() == 4);
		Intent web = opens(nm, 1), credit = opens(nm, 2), article = opens(nm, 3), special = opens(nm, 4);
		assertEquals(ResourceWebViewerActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(page, web.getStringExtra("WEBVIEW.URL"));
		assertEquals(1, web.getLongExtra("WEBVIEW.NOTIFID", 0));
		String url = credit.getStringExtra("url");
		assertEquals(CreditActivity.class.getName(), credit.getComponent().getClassName());
		// The credit URL carries the logged-in token and ends with the push's extdata as the
		// redirect.
		assertTrue(url.startsWith(app.getApisServerURL() + "/credits/storehome/index?accesstoken=" + app.getToken() + "&"));
		assertTrue(url.endsWith("&redirect=/mall"));
		assertEquals(ResourceWebViewerActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(103, article.getIntExtra("WEBVIEW.RESID", 0));
		assertTrue(article.getBooleanExtra("WEBVIEW.BOTTOM.SHOW", false));
		assertEquals(ResourceSpecialActivity.class.getName(), special.getComponent().getClassName());
		assertEquals(102, special.getIntExtra("WEBVIEW.RESID", 0));

		// Posting this unread-message reply is what hides the dot again.
		post(new EventSelectedUnreadMessageRes(1, false));
		until(() -> dot.getVisibility() == View.GONE);

		// the credit store shows its url under a bar in its colours
		CreditActivity store = show(CreditActivity.class, credit);
		// The store's web view loads exactly the URL from the notification intent, and its title
		// bar is shown with the given background colour and a white title.
		assertEquals(url, shadowOf((WebView) store.findViewById(R.id.wv_browser)).getLastLoadedUrl());
		View bar = store.findViewById(R.id.layout_main_title_bar);
		assertTrue(bar.isShown());
		assertEquals(Color.parseColor("#0acbc1"), ((ColorDrawable) bar.getBackground()).getColor());
		assertEquals(Color.WHITE, ((TextView) store.findViewById(R.id.main_title_bar_center_txt)).getCurrentTextColor());
	}
}
