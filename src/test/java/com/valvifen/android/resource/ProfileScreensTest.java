/*
 * Robolectric tests for the profile screens: the message list, the download list, the nickname
 * editor, the head-portrait changer and logout. Tests seed the app database through getDbHelper,
 * open screens with show, and then check what the screens display, which activities they start and
 * what reached backend and the app's current user. The helpers work together: container opens the
 * container on its profile page and waits for its logon, rows renders a list's adapter rows to one
 * comparable string, and tap clicks a row and returns the intent that click started.
 */
package com.valvifen.android.resource;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.zuv.android.fileio.FileIoUtil;

import com.valvifen.android.common.event.*;
import com.valvifen.android.common.persist.MyMessage;
import com.valvifen.android.common.persist.ResourceCache;
import com.valvifen.android.common.service.ServiceTestBase;
import com.valvifen.android.resource.ui.activity.*;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProfileScreensTest extends ServiceTestBase {

	/** The container's profile tab, after its own logon. */
	private ContainerActivity container() {
		// The extra key "pagePostion" is read with this exact spelling, so it must not be
		// corrected here alone.
		ContainerActivity c = show(ContainerActivity.class, new Intent(app, ContainerActivity.class).putExtra("pagePostion", 3));
		// Returns only after the container's own EventUserLogonRes, so callers click profile views
		// that already hold the logged-in user.
		await(EventUserLogonRes.class);
		return c;
	}

	/** Each row's text1/text2|, or "empty". */
	private static String rows(ListView lv) {
		// A visible empty view short-circuits to "empty", so an empty list never compares as the
		// blank string.
		if (lv.getEmptyView().getVisibility() == View.VISIBLE)
			return "empty";
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build each row fresh, so rows can be read
			// without being laid out on screen.
			View v = lv.getAdapter().getView(i, null, lv);
			TextView t2 = v.findViewById(android.R.id.text2);
			// text2 is optional: a message row renders as "● 文章/m3|", while a download row has no
			// text2 and renders as just its title and "|".
			s.append(((TextView) v.findViewById(android.R.id.text1)).getText() + (t2 == null ? "" : "/" + t2.getText()) + "|");
		}
		return s.toString();
	}

	private Intent tap(Activity a, ListView lv, int p) {
		// Passes position p as the row id as well, and no row view.
		lv.performItemClick(null, p, p);
		// The click may start its activity later, so until keeps asking for the next started
		// intent and returns it.
		return until(() -> shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void messagesOpenAsTheirNotificationAndGetRead() throws Exception {
		login();
		app.getDbHelper().save(new MyMessage(1, 1, 0, 0, 1, "网页", "m1", "http://127.0.0.1/w", "", false));
		// m2 is saved with a final argument of true and is the only row shown without the ● unread
		// marker.
		app.getDbHelper().save(new MyMessage(2, 4, 0, 102, 2, "专题", "m2", "", "", true));
		app.getDbHelper().save(new MyMessage(3, 3, 0, 104, 3, "文章", "m3", "", "", false));
		Activity a = show(ProfileMyMessageActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.lv_message);
		// Rows appear in reverse save order: m3, then m2, then m1.
		assertEquals("● 文章/m3|专题/m2|● 网页/m1|", rows(lv));
		// Row 0 is m3, which refers to article 104.
		Intent art = tap(a, lv, 0);
		assertEquals(ResourceWebViewerActivity.class.getName(), art.getComponent().getClassName());
		// article 104's showstyle is 1: no bottom bar
		assertEquals("104 3 false", art.getIntExtra("WEBVIEW.RESID", 0) + " " + art.getLongExtra("WEBVIEW.NOTIFID", 0) + " " + art.getBooleanExtra("WEBVIEW.BOTTOM.SHOW", true));
		// After m3 is opened, m1 is still unread, so the unread flag stays true. Once m1 is opened
		// at the next step, it turns false.
		assertTrue(await(EventSelectedUnreadMessageRes.class).isUnreadmessage());
		assertEquals("http://127.0.0.1/w", tap(a, lv, 2).getStringExtra("WEBVIEW.URL"));
		assertFalse(await(EventSelectedUnreadMessageRes.class).isUnreadmessage());
		assertEquals(0, count(MyMessage.class, "read = ?", false));
		// The same list view drops the markers without being reopened.
		assertEquals("文章/m3|专题/m2|网页/m1|", rows(lv));
		assertEquals(ResourceSpecialActivity.class.getName(), tap(a, lv, 1).getComponent().getClassName());

		app.getDbHelper().deleteAll(MyMessage.class);
		// A freshly opened screen over an emptied table shows its empty view.
		assertEquals("empty", rows((ListView) show(ProfileMyMessageActivity.class, null).findViewById(R.id.lv_message)));
	}

	@Test
	public void downloadsOpenTheSavedPage() throws Exception {
		long uid = login();
		File page = new File(app.getResourceCachePath(), "p.html");
		// Writes the page under the cache path, using the local name the ResourceCache record
		// stores.
		FileIoUtil.writeFile("<p>存</p>".getBytes("UTF-8"), page.getPath());
		app.getDbHelper().save(new ResourceCache(101, uid, 1, "小熊的情绪", "绘本", null, "p.html"));
		// This record belongs to uid + 1, so the single-row assertion shows that the list is
		// filtered to the current user.
		app.getDbHelper().save(new ResourceCache(103, uid + 1, 1, "别人的", "绘本", null, "q.html"));
		Activity a = show(ProfileDownloadActivity.class, null);
		ListView lv = (ListView) a.findViewById(R.id.lv_download);
		assertEquals("小熊的情绪|", rows(lv));
		ResourceWebViewerActivity w = show(ResourceWebViewerActivity.class, tap(a, lv, 0));
		String url = until(() -> shadowOf((WebView) w.findViewById(R.id.wv_browser)).getLastLoadedUrl());
		// The viewer loads the saved file with a query string appended, so only the prefix up to
		// "?" is fixed.
		assertTrue(url, url.startsWith("file://" + page.getPath() + "?"));

		app.getDbHelper().deleteAll(ResourceCache.class);
		assertEquals("empty", rows((ListView) show(ProfileDownloadActivity.class, null).findViewById(R.id.lv_download)));
	}

	@Test
	public void nicknameRefusedEmptySavedShown() throws Exception {
		long uid = login();
		ContainerActivity c = container();
		c.findViewById(R.id.tv_profile_name).performClick();
		// Kept so the result can later be fed back to the container against the same request
		// intent.
		Intent i = shadowOf(c).getNextStartedActivity();
		ProfileSetNickNameActivity n = show(ProfileSetNickNameActivity.class, i);
		EditText et = (EditText) n.findViewById(R.id.et_nickname);
		// A single space is refused as an empty nickname.
		et.setText(" ");
		n.findViewById(R.id.main_title_bar_right_txt).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		et.setText("小明");
		n.findViewById(R.id.main_title_bar_right_txt).performClick();
		// The screen finishes only after the save completes, so the test waits for isFinishing.
		until(() -> n.isFinishing());
		assertEquals("小明 小明", backend.users.get(uid).nickname + " " + app.getCurrentUser().getUserNickName());
		assertEquals(Activity.RESULT_OK, shadowOf(n).getResultCode());
		// Robolectric does not deliver activity results by itself, so the nickname screen's result
		// is handed to the container, which then refreshes its name label.
		shadowOf(c).receiveResult(i, shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
		assertEquals("小明", ((TextView) c.findViewById(R.id.tv_profile_name)).getText().toString());
	}

	@Test
	public void logoPickedAndUploadedOrCancelled() throws Exception {
		long uid = login();
		ContainerActivity c = container();
		c.findViewById(R.id.ci_profile_headportrait).performClick();
		Intent i = shadowOf(c).getNextStartedActivity();
		ProfileChangeLogoDialogActivity d = show(ProfileChangeLogoDialogActivity.class, i);
		// The dialog starts a chooser at once, and the actual image pick intent travels inside its
		// EXTRA_INTENT.
		Intent chooser = shadowOf(d).getNextStartedActivity();
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT + "image/*", pick.getAction() + pick.getType());
		byte[] png = backend.files.get("start1.png");
		Uri uri = Uri.parse("content://media/1");
		// The bytes of a file backend already has are served under a content URI, so reading the
		// picked image yields known bytes.
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
		shadowOf(d).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(d.isFinishing());
		// Waits until backend records a head file for the user, and then checks that the uploaded
		// bytes match exactly.
		String stored = until(() -> backend.users.get(uid).headfile);
		assertArrayEquals(png, backend.files.get(stored));
		until(() -> stored.equals(app.getCurrentUser().getUserLogoURL()));

		ProfileChangeLogoDialogActivity d2 = show(ProfileChangeLogoDialogActivity.class, i);
		// Cleared under the same lock used for the read below, so only events caused by the
		// cancellation are inspected.
		synchronized (events) {
			events.clear();
		}
		// Cancelling with no data must finish the dialog without posting any EventUploadFileReq.
		shadowOf(d2).receiveResult(shadowOf(d2).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(d2.isFinishing());
		synchronized (events) {
			assertFalse(events.stream().anyMatch(e -> e instanceof EventUploadFileReq));
		}
	}

	@Test
	public void logoutBackToResourceTabAnonymous() throws Exception {
		// While nobody is logged in, the settings screen hides its logout button.
		assertEquals(View.GONE, show(ProfileSettingActivity.class, null).findViewById(R.id.bt_logout).getVisibility());
		login();
		ContainerActivity c = container();
		assertNotNull(c.findViewById(R.id.lv_profile));
		ProfileSettingActivity s = show(ProfileSettingActivity.class, null);
		s.findViewById(R.id.bt_logout).performClick();
		assertEquals(1, await(EventUserLogoutRes.class).getResultCode());
		assertTrue(s.isFinishing());
		assertTrue(app.isAnonymLogined());
		// After logout the app falls back to anonymous logon, and the container replaces its
		// profile page with the resource page.
		assertNull(c.findViewById(R.id.lv_profile));
		assertNotNull(c.findViewById(R.id.lv_resource));
	}
}
