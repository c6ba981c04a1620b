/*
 * Robolectric tests that open resource screens the way the app does. route builds a ResourceItem
 * with a chosen show style and doctype, passes it to ResourceClickHandler from a bare activity,
 * and opens whichever activity that click started, so the routing is exercised too. Helpers read
 * the top drawable of bottom-bar labels, the latest toast, and the WebView's loaded URL and script
 * bridge. Server-side effects are checked through backend's comments, favors, logs, files and
 * accounts. Most results arrive asynchronously, so checks go through until, and backend's lists
 * are read under backend's own lock.
 */
package com.valvifen.android.resource;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.valvifen.android.common.event.EventFindPassSmsReq;
import com.valvifen.android.common.event.EventFindPassSmsRes;
import com.valvifen.android.common.event.EventSelectedUnreadMessageRes;
import com.valvifen.android.common.event.EventUpdateDispatchReq;
import com.valvifen.android.common.event.EventUpdateDispatchRes;
import com.valvifen.android.common.persist.MyMessage;
import com.valvifen.android.common.persist.ResourceCache;
import com.valvifen.android.common.service.ServiceTestBase;
import com.valvifen.android.resource.persist.ResourceItem;
import com.valvifen.android.resource.ui.activity.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xwalk.core.XWalkView;

import standin.BackendServer;

/** The resource screens (web viewer, special page, comments, image browser, sign-up password) as the app opens them. */
public class ResourceScreensTest extends ServiceTestBase {

	private String page(int resid) {
		// The viewer loads this URL with "?XbdPskbVer=" and the app's versionName appended, as the
		// loaded-URL assertions show.
		return "http://127.0.0.1:" + backend.getPort() + "/pskb/pages/" + resid + ".html";
	}

	/** The screen the app opens for a resource of the show style and doctype tapped in a list. */
	private Activity route(int resid, String title, int showstyle, int doctype) throws Exception {
		// A plain, fully set-up activity serves as the list the click handler starts from, so its
		// next started intent is the routed screen.
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		// Only resid, title, the page URL, showstyle and doctype vary between calls. The remaining
		// arguments are fixed.
		ResourceClickHandler.proc_resource_click(list, new ResourceItem(resid, "", "", "", title, 0, 0, 0, false,
				page(resid), "", 0, 0, "", "", null, showstyle, doctype, "", ""));
		return open(shadowOf(list).getNextStartedActivity());
	}

	private static String started(Activity a) {
		// Robolectric's getNextStartedActivity removes the intent it returns, so two calls in a
		// row see two different starts.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The drawable resource shown above a bottom-bar label. */
	private static int icon(Activity a, int id) {
		// getCompoundDrawables orders its drawables as left, top, right, bottom, so index 1 is the
		// icon drawn above the label. getCreatedFromResId gives the resource it was inflated from.
		return shadowOf(((TextView) a.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	private void waitIcon(final Activity a, final int id, final int drawable) {
		// Praise and favourite round-trip through the server before the icon changes, so the check
		// is retried rather than made once.
		until(() -> icon(a, id) == drawable);
	}

	private void waitToast(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private int marks(List<BackendServer.Mark> list, int resid, boolean flower) {
		// Takes backend's lock, the same lock the comments test holds while adding marks, so the
		// list is not read mid-change.
		synchronized (backend) {
			// The flower flag separates praises (true) from written comments (false), even though
			// both live in backend.comments. Favourites are counted with false.
			return (int) list.stream().filter(k -> k.resid == resid && k.flower == flower).count();
		}
	}

	private static String version(Context c) throws Exception {
		// Both the appended XbdPskbVer value and the page script's get_version answer are expected
		// to equal this versionName.
		return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
	}

	private WebView web(Activity a) {
		return a.findViewById(R.id.wv_browser);
	}

	private String loaded(Activity a) {
		return until(() -> shadowOf(web(a)).getLastLoadedUrl());
	}

	private XWalkView.Bridge js(Activity a) {
		// The page script bridge is registered under this name. Each call takes a method name and
		// its arguments as a JSON array string.
		return (XWalkView.Bridge) shadowOf(web(a)).getJavascriptInterface("webkit_ext_bridge");
	}

	@Test
	public void webViewerLoadsDetailAndTogglesPraiseAndFavourite() throws Exception {
		Activity a = route(101, "小熊的情绪", 0, 0);
		// Before login, both favourite and praise lead to the logon screen instead of acting.
		tap(a, R.id.tv_favorite);
		assertEquals(UserLogonActivity.class.getName(), started(a));
		tap(a, R.id.tv_praise);
		assertEquals(UserLogonActivity.class.getName(), started(a));
		login();
		// A new screen is opened after login, because the first one was built while anonymous.
		a = route(101, "小熊的情绪", 0, 0);
		assertEquals(page(101) + "?XbdPskbVer=" + version(a), loaded(a));
		// Show style 0 keeps the bottom function bar visible.
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_func).getVisibility());
		tap(a, R.id.tv_praise);
		waitIcon(a, R.id.tv_praise, R.drawable.icon_res_praise_click);
		assertEquals(1, marks(backend.comments, 101, true));
		tap(a, R.id.tv_favorite);
		waitIcon(a, R.id.tv_favorite, R.drawable.icon_res_favorite_click);
		assertEquals(1, marks(backend.favors, 101, false));
		// Both marks are now on backend, so a fresh screen must show them and be able to remove
		// them.
		reopenedShowsBothAndTakesThemBack(101, "小熊的情绪", 0);
	}

	/** A new screen of the favoured and praised resource shows both from the detail, and taps there take them back. */
	private void reopenedShowsBothAndTakesThemBack(int resid, String title, int doctype) throws Exception {
		Activity a = route(resid, title, 0, doctype);
		// The favourite icon is awaited, and praise is then asserted straight away, because both
		// states are expected to arrive together from the detail.
		waitIcon(a, R.id.tv_favorite, R.drawable.icon_res_favorite_click);
		assertEquals(R.drawable.icon_res_praise_click, icon(a, R.id.tv_praise));
		tap(a, R.id.tv_praise);
		waitIcon(a, R.id.tv_praise, R.drawable.icon_res_praise_normal);
		tap(a, R.id.tv_favorite);
		waitIcon(a, R.id.tv_favorite, R.drawable.icon_res_favorite_normal);
		// A sum of zero proves that both the praise and the favourite were withdrawn on backend.
		assertEquals(0, marks(backend.comments, resid, true) + marks(backend.favors, resid, false));
	}

	@Test
	public void webViewerDownloadSavesPageIntoResourceCacheOnce() throws Exception {
		long uid = login();
		Activity a = route(106, "秋游相册", 0, 0);
		// The page must finish loading before download is tapped.
		loaded(a);
		tap(a, R.id.tv_download);
		waitToast("资源下载成功");
		List<ResourceCache> c = app.getDbHelper().findAllByWhere(ResourceCache.class, "resid = ? and userId = ?", 106, uid);
		assertEquals(1, c.size());
		// The stored local path is relative to the resource cache directory.
		File saved = new File(app.getResourceCachePath(), c.get(0).getLocalPath());
		assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("孩子们的秋游照片。"));
		// The page's assets go into a sibling folder named after the page with "_files" instead of
		// ".html". Three entries are expected there.
		assertEquals(3, new File(saved.getPath().replace(".html", "_files")).list().length);
		// A second tap on the same screen is refused with the "already downloaded" toast, and the
		// single-record check above still holds.
		tap(a, R.id.tv_download);
		assertEquals("资源已经下载", ShadowToast.getTextOfLatestToast());
		// a new screen finds the record and the saved page
		a = route(106, "秋游相册", 0, 0);
		loaded(a);
		// Resetting the toasts means the next assertion can only pass on a toast raised by this
		// new screen, which found the existing record.
		ShadowToast.reset();
		tap(a, R.id.tv_download);
		assertEquals("资源已经下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webViewerSharesAndAnswersPageScripts() throws Exception {
		long uid = login();
		Activity a = route(101, "小熊的情绪", 0, 0);
		loaded(a);
		tap(a, R.id.tv_share);
		// Each share is logged on backend with its resid. The page is then told the outcome
		// through JsNoticeShareStatus.
		until(() -> backend.logs.size() == 1);
		assertEquals("101", backend.logs.get(0).get("resid"));
		assertEquals("JsNoticeShareStatus(true)", shadowOf(web(a)).getLastEvaluatedJavascript());
		XWalkView.Bridge js = js(a);
		assertEquals(version(a), js.call("get_version", "[]"));
		TextView right = a.findViewById(R.id.main_title_bar_right_txt);
		// A true first argument to set_share turns the title bar's right text into a visible share
		// button. Clicking it logs a second share, and exec_share logs a third directly.
		js.call("set_share", "[true,\"T\",\"C\",\"http://x/s\",\"http://x/i.png\"]");
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals("分享", right.getText().toString());
		right.performClick();
		until(() -> backend.logs.size() == 2);
		js.call("exec_share", "[\"T\",\"C\",\"http://x/s\",\"http://x/i.png\"]");
		until(() -> backend.logs.size() == 3);
		// a page of another site that asks for the login is not told who logged in
		String before = shadowOf(web(a)).getLastEvaluatedJavascript();
		// A foreign page is tried first, then the app's own page. Only the app's own page gets
		// JsNoticeLoginInfo with the token and uid after a successful logon result.
		for (String at : new String[] { "http://other.example/p.html", page(101) }) {
			web(a).loadUrl(at);
			js.call("exec_login", "[]");
			// exec_login starts the logon screen for a result, and that result is delivered by
			// hand on the next line.
			Intent logon = shadowOf(a).getNextStartedActivityForResult().intent;
			assertEquals(UserLogonActivity.class.getName(), logon.getComponent().getClassName());
			shadowOf(a).receiveResult(logon, Activity.RESULT_OK, null);
			assertEquals(at.equals(page(101)) ? "JsNoticeLoginInfo('" + app.getToken() + "','" + uid + "')" : before,
					shadowOf(web(a)).getLastEvaluatedJavascript());
		}
		// exec_browser_imgs takes an array of image URLs and the starting index, which are
		// forwarded as the "imgs" and "index" extras.
		js.call("exec_browser_imgs", "[[\"u1\",\"u2\"],1]");
		Intent imgs = shadowOf(a).getNextStartedActivity();
		assertEquals(ResourceImgsBrowserActivity.class.getName(), imgs.getComponent().getClassName());
		assertArrayEquals(new String[] { "u1", "u2" }, imgs.getStringArrayExtra("imgs"));
		assertEquals(1, imgs.getIntExtra("index", 0));
	}

	/** Pushes the message of that objtype, pushed at (and so notify id) 1700000000001, and answers what its notification opens. */
	private Intent notified(int objtype, String data) throws Exception {
		// The pushtime value doubles as the notify id that read looks up.
		String pkg = app.getPackageName(), json = "{\"objtype\":" + objtype + ",\"op\":1,\"objid\":0,\"pushtime\":1700000000001,"
				+ "\"locktitle\":\"通知\",\"lockmsg\":\"新消息\",\"data\":" + data + "}";
		// Sent as a package-scoped broadcast carrying an action code and the JSON payload as UTF-8
		// bytes.
		app.sendBroadcast(new Intent("com.igexin.sdk.action." + pkg).setPackage(pkg).putExtra("action", 10001)
				.putExtra("payload", json.getBytes("UTF-8")));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		until(() -> shadowOf(nm).size() == 1);
		// The message is stored unread before anything is opened, so the later read assertions
		// show that opening marks it.
		assertFalse(read());
		// Returns the intent saved inside the notification's content PendingIntent, which is what
		// tapping the notification would open.
		return shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
	}

	private boolean read() {
		// Throws if no message with that notify id was stored, because get(0) is called on the
		// result.
		return app.getDbHelper().findAllByWhere(MyMessage.class, "notifyid = ?", 1700000000001L).get(0).isRead();
	}

	@Test
	public void webViewerFromNotificationMarksItReadAndGoesBackThroughHistory() throws Exception {
		Activity a = open(notified(1, "{\"weburl\":\"" + page(103) + "\"}"));
		assertTrue(read());
		String first = page(103) + "?XbdPskbVer=" + version(a);
		assertEquals(first, loaded(a));
		// the page loads, then a link in it
		shadowOf(web(a)).pushEntryToHistory(first);
		web(a).loadUrl(page(104));
		shadowOf(web(a)).pushEntryToHistory(page(104));
		// With history left, the left title tap goes back a page and shows the close button
		// instead of finishing.
		tap(a, R.id.main_title_bar_left_txt);
		assertEquals(first, web(a).getUrl());
		assertEquals(View.VISIBLE, a.findViewById(R.id.main_title_bar_left_close).getVisibility());
		assertFalse(a.isFinishing());
		// With no history left, the same tap finishes the screen.
		tap(a, R.id.main_title_bar_left_txt);
		assertTrue(a.isFinishing());
	}

	@Test
	public void creditStoreFromNotificationMarksItRead() throws Exception {
		login();
		Activity a = open(notified(2, "{}"));
		// Objtype 2 opens the credit store instead of the web viewer.
		assertEquals(CreditActivity.class, a.getClass());
		assertTrue(read());
		// Opening the only message leaves nothing unread.
		assertFalse(await(EventSelectedUnreadMessageRes.class).isUnreadmessage());
	}

	@Test
	public void specialPageReopenedShowsAndTogglesItsSavedState() throws Exception {
		login();
		Activity a = route(102, "好习惯专题", 0, 2);
		// The special page holds three rows. Rows 1 and 2 carry the two documents, as the other
		// special-page test checks.
		until(() -> ((ListView) a.findViewById(R.id.lv_special)).getAdapter().getCount() == 3);
		tap(a, R.id.tv_favorite);
		waitIcon(a, R.id.tv_favorite, R.drawable.icon_res_favorite_click);
		tap(a, R.id.tv_praise);
		waitIcon(a, R.id.tv_praise, R.drawable.icon_res_praise_click);
		reopenedShowsBothAndTakesThemBack(102, "好习惯专题", 2);
	}

	@Test
	public void specialPageShowsSubDocumentsAndActsOnIt() throws Exception {
		// share does nothing before the details have loaded (those of an unknown resource never do)
		tap(route(999, "无", 0, 2), R.id.tv_share);
		Activity a = route(102, "好习惯专题", 0, 2);
		// Doctype 2 routes to ResourceSpecialActivity, not to the web viewer.
		assertEquals(ResourceSpecialActivity.class, a.getClass());
		tap(a, R.id.tv_favorite);
		assertEquals(UserLogonActivity.class.getName(), started(a));
		login();
		a = route(102, "好习惯专题", 0, 2);
		ListView lv = a.findViewById(R.id.lv_special);
		until(() -> lv.getAdapter().getCount() == 3);
		assertEquals("两篇讲好习惯的文章", ((TextView) a.findViewById(R.id.tv_special)).getText().toString());
		assertEquals("本专题共有2篇文章", ((TextView) a.findViewById(R.id.tv_count)).getText().toString());
		assertTrue(texts(lv.getAdapter().getView(1, null, lv)).contains("饭前要洗手"));
		assertTrue(texts(lv.getAdapter().getView(2, null, lv)).contains("早睡早起"));
		tap(a, R.id.tv_favorite);
		waitIcon(a, R.id.tv_favorite, R.drawable.icon_res_favorite_click);
		assertEquals(1, marks(backend.favors, 102, false));
		tap(a, R.id.tv_favorite);
		waitIcon(a, R.id.tv_favorite, R.drawable.icon_res_favorite_normal);
		tap(a, R.id.tv_praise);
		waitIcon(a, R.id.tv_praise, R.drawable.icon_res_praise_click);
		assertEquals(1, marks(backend.comments, 102, true));
		tap(a, R.id.tv_share);
		// Sharing from the special page raises a completion toast and logs the share with resid
		// 102.
		waitToast("分享完成");
		until(() -> backend.logs.size() == 1 && "102".equals(backend.logs.get(0).get("resid")));
		// Tapping a document row opens the web viewer for that document's own resid.
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 0);
		Intent row = shadowOf(a).getNextStartedActivity();
		assertEquals(ResourceWebViewerActivity.class.getName(), row.getComponent().getClassName());
		assertEquals(104, row.getIntExtra("WEBVIEW.RESID", 0));
	}

	private static List<String> rows(XListView lv) {
		// XListView wraps its adapter with header and footer views, so the wrapped adapter is
		// unwrapped to count only comment rows.
		ListAdapter ad = ((android.widget.HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<String> s = new java.util.ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++)
			s.add(((TextView) ad.getView(i, null, lv).findViewById(R.id.tv_content)).getText().toString());
		return s;
	}

	@Test
	public void commentsPageByTenPublishAndOfferLogon() throws Exception {
		Intent it = new Intent(app, ResourceCommentActivity.class).putExtra("resid", 101L);
		Activity a = open(it);
		// Anonymous users see the no-logon bar. Tapping it opens logon and finishes the comment
		// screen.
		assertEquals(View.GONE, a.findViewById(R.id.ll_comment_logoned).getVisibility());
		tap(a, R.id.ll_comment_nologon);
		assertEquals(UserLogonActivity.class.getName(), started(a));
		assertTrue(a.isFinishing());
		long uid = login();
		Activity b = open(it);
		XListView lv = b.findViewById(R.id.lv_comment);
		// With no comments yet, the empty-state view shows.
		until(() -> b.findViewById(R.id.ll_comment_null).getVisibility() == View.VISIBLE);
		tap(b, R.id.btn_send);
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		// Ten older comments, ids 901 to 910, are added on backend under its lock, with "评论10" the
		// newest of them.
		synchronized (backend) {
			for (int i = 1; i <= 10; i++) {
				BackendServer.Mark k = new BackendServer.Mark();
				k.id = 900 + i;
				k.resid = 101;
				k.userid = uid;
				k.content = "评论" + i;
				backend.comments.add(k);
			}
		}
		((EditText) b.findViewById(R.id.et_comment)).setText("评论11");
		tap(b, R.id.btn_send);
		// A newly published comment comes first, and only one page of ten is shown, even though
		// eleven exist.
		until(() -> !rows(lv).isEmpty() && rows(lv).get(0).equals("评论11"));
		assertEquals(View.VISIBLE, b.findViewById(R.id.ll_comment_list).getVisibility());
		assertEquals(10, rows(lv).size());
		assertEquals(11, marks(backend.comments, 101, false));
		ListAdapter all = lv.getAdapter();
		// The last view of the unwrapped-with-footer adapter is the load-more footer. Clicking it
		// appends the next page, ending with the oldest comment.
		all.getView(all.getCount() - 1, null, lv).performClick();
		until(() -> rows(lv).size() == 11);
		assertEquals("评论1", rows(lv).get(10));
		// pulled down at the top: refreshed from the first page
		for (int[] t : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } })
			lv.onTouchEvent(MotionEvent.obtain(0, 0, t[0], 0, t[1], 0));
		until(() -> rows(lv).size() == 10);
		// a hardware Enter, key-down and key-up, publishes once
		EditText et = b.findViewById(R.id.et_comment);
		et.setText("评论12");
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		until(() -> rows(lv).get(0).equals("评论12"));
		// Twelve marks and not thirteen: the Enter key-up must not publish a second time.
		assertEquals(12, marks(backend.comments, 101, false));
	}

	@Test
	public void imageBrowserShowsDotsAndSavesTheCurrentImage() throws Exception {
		String base = "http://127.0.0.1:" + backend.getPort() + "/file/";
		Activity web = route(106, "秋游相册", 0, 0);
		js(web).call("exec_browser_imgs", "[[\"" + base + "start1.png\",\"" + base + "pic1.png\",\"" + base + "pic2.png\"],1]");
		Activity a = open(shadowOf(web).getNextStartedActivity());
		ViewPager vp = a.findViewById(R.id.viewPager);
		ViewGroup dots = a.findViewById(R.id.viewGroup);
		// One dot per image URL.
		assertEquals(3, dots.getChildCount());
		// opened on the second image, then swiped to the third
		for (int sel : new int[] { 1, 2 }) {
			vp.setCurrentItem(sel);
			assertEquals(sel, vp.getCurrentItem());
			for (int i = 0; i < 3; i++)
				assertEquals(i == sel ? R.drawable.dot : R.drawable.dotgray,
						shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
		}
		vp.getChildAt(0).performLongClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText path = d.findViewById(R.id.et_path);
		// The default save path is DCIM under external storage plus the current image's file name.
		assertEquals(Environment.getExternalStorageDirectory() + "/DCIM/pic2.png", path.getText().toString());
		File to = new File(app.getCacheDir(), "saved/bild.png");
		path.setText(to.getPath());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The toast reports the absolute path of the file it wrote.
		waitToast("图片已保存至：" + to.getAbsolutePath());
		assertArrayEquals(backend.files.get("pic2.png"), Files.readAllBytes(to.toPath()));
		// saving it again once the server no longer has it fails and keeps the saved file
		byte[] saved = backend.files.remove("pic2.png");
		vp.getChildAt(0).performLongClick();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) again.findViewById(R.id.et_path)).setText(to.getPath());
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> ShadowToast.getTextOfLatestToast().startsWith("保存失败！"));
		assertArrayEquals(saved, Files.readAllBytes(to.toPath()));
	}

	@Test
	public void setPasswordRefusesBadPasswordsAndSignsUp() throws Exception {
		String mobile = "13800000009";
		// An account for this mobile number must not exist after the refused attempts, as checked
		// below.
		post(new EventUpdateDispatchReq(mobile, md5("x"), false));
		await(EventUpdateDispatchRes.class);
		post(new EventFindPassSmsReq(mobile));
		Intent it = new Intent(app, UserSetPassWordActivity.class).putExtra("mobilephone", mobile)
				.putExtra("smscode", await(EventFindPassSmsRes.class).getSmsCode());
		Activity a = open(it);
		// Each case gives a password, its repeat and the expected refusal toast: a mismatch, then
		// a repeat shorter than six characters.
		String[][] cases = { { "abcdef", "abcdeg", "两次输入密码不一致，请重新输入" }, { "abc", "abc", "请输入至少6位数密码" } };
		for (String[] c : cases) {
			((EditText) a.findViewById(R.id.et_setpassword)).setText(c[0]);
			((EditText) a.findViewById(R.id.et_resetpassword)).setText(c[1]);
			tap(a, R.id.bt_determine);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertNull(backend.account(mobile));
		((EditText) a.findViewById(R.id.et_resetpassword)).setText("abcdef");
		((EditText) a.findViewById(R.id.et_setpassword)).setText("abcdef");
		tap(a, R.id.bt_determine);
		Intent next = until(() -> shadowOf(a).getNextStartedActivity());
		assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
		// Backend stores the MD5 of the password, compared ignoring case.
		assertTrue(md5("abcdef").equalsIgnoreCase(backend.account(mobile).encpass));
		assertTrue(app.isUserLogined());
		assertEquals(mobile, app.getCurrentUser().getUserAccount());
		assertNotNull(app.getToken());
	}
}
