/*
 * Drives ContainerActivity's tabs against the backend and event bus from ServiceTestBase. open()
 * builds the container on a tab index passed through the "pagePostion" extra and keeps its
 * controller in shown, so that close() and the @After hook can tear it down; at most one container
 * is alive at a time. opens() clears earlier started intents, runs a tap, idles the main looper
 * and returns the single intent that was started. rows() renders each adapter row as a "|"-joined
 * string, and tapRow, drag and more act on lists the way a user would.
 */
package com.valvifen.android.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.zuv.android.wspace.widget.imageindicator.ImageIndicatorView;
import cc.zuv.android.wspace.widget.swipxlistview.SwipeMenuListView;
import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.valvifen.android.common.event.EnventUserAnonymouslogonRes;
import com.valvifen.android.common.event.EventLoadResourceTypeRes;
import com.valvifen.android.common.event.EventNotifyUI;
import com.valvifen.android.common.event.EventUpdateDispatchReq;
import com.valvifen.android.common.event.EventUserLogonRes;
import com.valvifen.android.common.event.EventLoginHuanXinReq;
import com.valvifen.android.common.event.EventLoginHuanXinRes;
import com.valvifen.android.common.persist.MyMessage;
import com.valvifen.android.common.persist.ResourceType;
import com.valvifen.android.common.service.ServiceTestBase;
import com.valvifen.android.resource.persist.ResourceItem;
import com.valvifen.android.resource.response.ResourcePostersLasest;
import com.valvifen.android.resource.ui.activity.ContainerActivity;
import com.valvifen.android.resource.ui.activity.UserLogonActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import standin.BackendServer;

public class ContainerTabsTest extends ServiceTestBase {

	/**
	 * The controller of the container shown now, or null after close(). Only open() and close()
	 * change it.
	 */
	private ActivityController<ContainerActivity> shown;

	/** Shows the container on the tab, after closing the one shown before (its logon chain would answer the test's events). */
	private ContainerActivity open(int tab) {
		// Closing first keeps only one container registered on the bus.
		close();
		shown = Robolectric.buildActivity(ContainerActivity.class, new Intent(app, ContainerActivity.class).putExtra("pagePostion", tab));
		return shown.setup().get();
	}

	private void close() {
		// Tears down in the real lifecycle order. shown is cleared either way, so a second close()
		// does nothing.
		if (shown != null)
			shown.pause().stop().destroy();
		shown = null;
	}

	@After
	public void closeContainer() {
		close(); // a container left open would stay on the bus and answer the next test's logon events
	}

	/** Runs the tap and answers the one activity it started (null for none). */
	private Intent opens(Runnable tap) {
		// Empties the queue of started activities, so the intent read afterwards is the tap's own
		// and not one left from earlier steps.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		tap.run();
		// Runs whatever the tap posted to the main looper before the result is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private static String name(Intent i) {
		// Keeps only what follows the last dot, so a full class name such as
		// a.b.ResourceSpecialActivity becomes "ResourceSpecialActivity".
		return i == null ? null : i.getComponent().getClassName().replaceAll(".*\\.", "");
	}

	/** The texts of each row a list's adapter draws (header and footer left out). */
	private static List<String> rows(ListView lv) {
		// Lists without a header or footer have a plain adapter, so the wrapped adapter is read
		// only when there is one.
		ListAdapter ad = lv.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter();
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++)
			r.add(texts(ad.getView(i, null, lv)).replace("  >|", ""));
		return r;
	}

	private Intent tapRow(final ListView lv, String name) {
		// Scans the rows until one starts with the name followed by "|". The loop has no end test,
		// so a name that is missing makes get(i) throw IndexOutOfBoundsException once i passes the
		// last row.
		for (int i = 0;; i++)
			if (rows(lv).get(i).startsWith(name + "|")) {
				final int p = i + lv.getHeaderViewsCount();
				return opens(() -> lv.performItemClick(null, p, p));
			}
	}

	/** Pulls the list down from its top, or pushes it up, by dy pixels. */
	private static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// A pull starts near the top and a push near the bottom. For example, dy 400 moves through
		// y 10, 110, 210, 310 and 410, and dy -300 moves through y 400, 325, 250, 175 and 100.
		int y = dy > 0 ? 10 : 400;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, y + dy * i / 4, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the list's "more" footer. */
	private static void more(ListView lv) {
		// The last adapter position is the "more" footer.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
	}

	@Test
	public void resourceTabBannersTypesListsAndRouting() {
		// Nine stored types give the type pager two pages. The server's answer then replaces them
		// with two types on a single page.
		app.clearResType();
		for (int i = 0; i < 9; i++)
			app.addResType(new ResourceType("t" + i, "类型" + i, "", 0));
		for (int i = 0; i < 8; i++)
			backend.addDoc("新文档" + i);
		ContainerActivity a;
		ViewPager types;
		synchronized (backend) { // holds back every reply: the stored types show at once
			a = open(0);
			types = (ViewPager) a.findViewById(R.id.page_type);
			assertEquals(2, types.getAdapter().getCount());
			assertEquals("类型0|类型1|类型2|类型3|类型4|类型5|类型6|类型7|类型8|", texts(types));
		}
		// Once the lock is released, the held-back replies go through and the type list arrives.
		await(EventLoadResourceTypeRes.class);
		assertEquals(1, types.getAdapter().getCount());
		assertEquals("绘本|儿歌|", texts(types));

		ImageIndicatorView banner = (ImageIndicatorView) a.findViewById(R.id.indicate_view);
		// The banner fills with three posters.
		until(() -> banner.getViewList().size() == 3);
		ViewPager bp = (ViewPager) banner.getChildAt(0);
		assertEquals(0, bp.getCurrentItem());
		// After 3.1 s of looper time the banner has moved from its first page to its second, so it
		// turns on a timer no longer than that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals(1, bp.getCurrentItem());
		// The first poster opens the web viewer on resource 101 with the bottom bar shown.
		Intent web = opens(() -> banner.getViewList().get(0).performClick());
		assertEquals("ResourceWebViewerActivity", name(web));
		assertEquals(101, web.getIntExtra("WEBVIEW.RESID", 0));
		assertTrue(web.getBooleanExtra("WEBVIEW.BOTTOM.SHOW", false));

		XListView lv = (XListView) a.findViewById(R.id.lv_resource);
		// The eight added documents lead the first page of ten. The footer then adds two more
		// rows, ending with the special.
		until(() -> rows(lv).size() == 10);
		assertTrue(rows(lv).get(0).startsWith("新文档"));
		more(lv);
		until(() -> rows(lv).size() == 12);
		assertTrue(rows(lv).get(11).startsWith("好习惯专题|"));
		// Pulling down reloads from the first page, so the list drops back to ten rows.
		drag(lv, 400);
		until(() -> rows(lv).size() == 10);

		drag(lv, -300); // pushed up to its end, the list loads more
		until(() -> rows(lv).size() == 12);
		// The back-to-top button is visible once the list has scrolled. Tapping it returns the
		// list to position 0 and hides the button.
		View top = a.findViewById(R.id.img_resource_top);
		assertEquals(View.VISIBLE, top.getVisibility());
		top.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, top.getVisibility());
		assertEquals(0, lv.getFirstVisiblePosition());

		// Switching to the hot ordering reloads ten rows with the special first.
		a.findViewById(R.id.v_hot).performClick();
		until(() -> rows(lv).size() == 10 && rows(lv).get(0).startsWith("好习惯专题|"));
		Intent special = tapRow(lv, "好习惯专题");
		assertEquals("ResourceSpecialActivity", name(special));
		assertEquals(102, special.getIntExtra("WEBVIEW.RESID", 0));
		assertEquals("ResourceSearchActivity", name(opens(() -> a.findViewById(R.id.search).performClick())));

		View empty = a.findViewById(R.id.ll_recommon_null);
		assertEquals(View.GONE, empty.getVisibility());
		// With every document removed, the recommended reload returns nothing, so the empty
		// placeholder shows and the list has no rows.
		synchronized (backend) {
			backend.docs.clear();
		}
		a.findViewById(R.id.v_recommon).performClick();
		until(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(0, rows(lv).size());
	}

	/**
	 * Adds, under the backend's lock, a favourite mark by user uid on a new document titled with
	 * i. Its mark id 9000 + i is distinct for each i.
	 */
	private void favour(long uid, int i) {
		synchronized (backend) {
			BackendServer.Mark f = new BackendServer.Mark();
			f.id = 9000 + i;
			f.resid = backend.addDoc("收藏" + i);
			f.userid = uid;
			backend.favors.add(f);
		}
	}

	@Test
	public void favouritesTabOffersLogonOrPagesAndDeletes() {
		final ContainerActivity out = open(1);
		// While logged out, the favourites tab shows a logon button that opens UserLogonActivity.
		assertEquals("UserLogonActivity", name(opens(() -> out.findViewById(R.id.btn_user_logon).performClick())));
		await(EnventUserAnonymouslogonRes.class);
		await(EventNotifyUI.class); // this container's reload, a second after showing the tab, is out of the way
		long uid = backend.addUser(A, "secret");
		post(new EventUpdateDispatchReq(A, md5("secret"), false)); // the container's chain logs on
		assertEquals(1, await(EventUserLogonRes.class).getResultCode());
		shown.pause().resume(); // back after logging on elsewhere: the tab built logged out loads nothing
		close();
		// Ten favourites fill exactly one page.
		for (int i = 0; i < 10; i++)
			favour(uid, i);
		ContainerActivity a = open(1);
		SwipeMenuListView lv = (SwipeMenuListView) a.findViewById(R.id.lv_resource);
		until(() -> rows(lv).size() == 10);
		favour(uid, 10); // shows when the container reloads the tab, a second after showing it
		// The newest favourite leads the reloaded page.
		until(() -> rows(lv).size() == 10 && rows(lv).get(0).startsWith("收藏10|"));
		more(lv);
		until(() -> rows(lv).size() == 11);
		// The next page holds what the first page left out, the oldest favourite, at index 10.
		assertTrue(rows(lv).get(10).startsWith("收藏0|"));
		shown.pause().resume(); // back on the tab: its first page again, and more goes on after it
		until(() -> rows(lv).size() == 10);
		more(lv);
		until(() -> rows(lv).size() == 11);

		// A long press on the first data row opens a popup whose first item asks to remove the
		// favourite. Confirming deletes it on the backend, which leaves 10 of the 11 and reloads
		// the list with the next newest first.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, lv.getHeaderViewsCount(), 0);
		((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您要取消该条收藏吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> rows(lv).size() == 10);
		assertTrue(rows(lv).get(0).startsWith("收藏9|"));
		assertEquals(10, backend.favors.size());
	}

	@Test
	public void logonFromAHiddenTabRebuildsTheTabsForTheUser() {
		// Account A and one favourite of it exist before the container opens logged out.
		favour(backend.addUser(A, "secret"), 0);
		ContainerActivity a = open(1);
		await(EnventUserAnonymouslogonRes.class);
		await(EventNotifyUI.class); // the tab's reload, a second after showing it, is out of the way
		Intent i = opens(() -> a.findViewById(R.id.btn_user_logon).performClick());
		shown.pause().stop(); // covered by the logon screen
		UserLogonActivity logon = show(UserLogonActivity.class, i);
		((EditText) logon.findViewById(R.id.et_account)).setText(A);
		((EditText) logon.findViewById(R.id.et_password)).setText("secret");
		logon.findViewById(R.id.btn_logon).performClick();
		// The logon screen finishes once the logon succeeds. Restarting and resuming the container
		// then plays out returning to it.
		until(() -> logon.isFinishing());
		shown.restart().resume();
		a.findViewById(R.id.id_tab_bottom_favorite).performClick();
		await(EventNotifyUI.class);
		// the favourites tab's view follows the resource tab's in the container
		ListView lv = ((ViewGroup) a.findViewById(R.id.id_content)).getChildAt(1).findViewById(R.id.lv_resource);
		until(() -> rows(lv).size() == 1 && rows(lv).get(0).startsWith("收藏0|"));
		a.findViewById(R.id.id_tab_bottom_profile).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The profile tab now shows the account name and the logged-in row for downloads.
		assertEquals(A, ((TextView) a.findViewById(R.id.tv_profile_name)).getText().toString());
		assertTrue(rows((ListView) a.findViewById(R.id.lv_profile)).contains("我的下载|"));
	}

	@Test
	public void tabsDetachedAndAttachedAgainAreOnTheBusOnce() throws Exception {
		ContainerActivity a = open(0);
		a.findViewById(R.id.id_tab_bottom_favorite).performClick();
		a.findViewById(R.id.id_tab_bottom_profile).performClick();
		FragmentManager fm = a.getSupportFragmentManager();
		for (String tab : new String[] { "frag_resource", "frag_favorite", "frag_profile" }) {
			// field() reads the container's fragment by its field name.
			// executePendingTransactions() runs each detach and attach at once, so the bus check
			// sees the state after the attach.
			Fragment f = (Fragment) field(a, tab);
			fm.beginTransaction().detach(f).commit();
			fm.executePendingTransactions();
			fm.beginTransaction().attach(f).commit();
			fm.executePendingTransactions();
			assertTrue(tab, EventBus.getDefault().isRegistered(f));
		}
		await(EventNotifyUI.class); // the favourites tab's reload, a second after showing it, is out of the way
	}

	@Test
	public void tabsClosedBeforeTheirLoadsFailShowNothing() throws Exception {
		login();
		// This socket is bound but never accepts, so connections wait in its backlog of 50 without
		// a reply, and the tabs' loads hang until the socket closes.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			// Only the API server URL is redirected. The auth, file and push settings are passed
			// back unchanged.
			app.setServerURL("http://127.0.0.1:" + silent.getLocalPort(), app.getAuthServerURL(), app.getFileServerURL(),
					app.getPushServerHost(), app.getPushServerPort());
			ContainerActivity a = open(0);
			a.findViewById(R.id.id_tab_bottom_favorite).performClick();
			close();
		} // closing it fails the tabs' loads, which then answer tabs no longer in an activity
		await(EventNotifyUI.class); // a second after showing the favourites tab, when the loads have failed
		// Loads that fail after their tabs have left the activity show no toast.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void profileTabForLoggedOutAndLoggedIn() {
		// A message saved with its last flag false puts the ● marker after the messages row of the
		// logged-out list. Saved again with true, it leaves the logged-in list without the marker.
		app.getDbHelper().save(new MyMessage(7, 1, 0, 1, 0, "标题", "内容", "http://127.0.0.1/", "", false));
		ContainerActivity a = open(3);
		ListView rows = (ListView) a.findViewById(R.id.lv_profile);
		assertEquals("点击登录", ((TextView) a.findViewById(R.id.tv_profile_name)).getText().toString());
		until(() -> String.join("", rows(rows)).equals("我的消息|●|积分商城|意见反馈|分享应用|设置|"));
		await(EnventUserAnonymouslogonRes.class);
		String token = app.getToken();
		Intent store = tapRow(rows, "积分商城");
		assertEquals("CreditActivity", name(store));
		// The store URL carries the anonymous logon's token as accesstoken, followed by a
		// timestamp.
		assertTrue(store.getStringExtra("url").startsWith(app.getApisServerURL() + "/credits/storehome/index?accesstoken=" + token + "&timestamp="));
		// With the chat SDK logged out, feedback starts nothing and shows a network toast. After a
		// chat login, it opens ChatActivity addressed to the configured support user.
		EMChatManager.getInstance().logout();
		assertNull(tapRow(rows, "意见反馈"));
		assertEquals("请检查网络设置并重新登录", ShadowToast.getTextOfLatestToast());
		post(new EventLoginHuanXinReq("kefu", "pw"));
		assertEquals(1, await(EventLoginHuanXinRes.class).getResultCode());
		Intent chat = tapRow(rows, "意见反馈");
		assertEquals("ChatActivity", name(chat));
		assertEquals(app.getHuanxin_config(), chat.getStringExtra("userId"));
		// The toast count is saved so the next tap can be shown to add no toast and start no
		// activity.
		int toasts = ShadowToast.shownToastCount();
		assertNull(tapRow(rows, "分享应用"));
		assertEquals(toasts, ShadowToast.shownToastCount());

		close();
		login();
		app.getDbHelper().save(new MyMessage(7, 1, 0, 1, 0, "标题", "内容", "http://127.0.0.1/", "", true));
		ContainerActivity b = open(3);
		ListView rows2 = (ListView) b.findViewById(R.id.lv_profile);
		assertEquals(A, ((TextView) b.findViewById(R.id.tv_profile_name)).getText().toString());
		until(() -> String.join("", rows(rows2)).equals("我的消息|我的下载|积分商城|意见反馈|分享应用|设置|"));
		// Tapping the head portrait opens the logo dialog activity.
		Intent logo = opens(() -> b.findViewById(R.id.ci_profile_headportrait).performClick());
		assertEquals("ProfileChangeLogoDialogActivity", name(logo));
	}

	private String route(Activity a, Object item) {
		// Runs the banner or resource click handler and sums up the started intent as
		// "Name:bottom,loading", adding ":url" when a url extra is set. A missing flag prints as
		// null, and the method returns null when nothing starts.
		Intent i = opens(() -> {
			if (item instanceof ResourceItem)
				ResourceClickHandler.proc_resource_click(a, (ResourceItem) item);
			else
				ResourceClickHandler.proc_banner_click(a, (ResourcePostersLasest.Item) item);
		});
		return i == null ? null : name(i) + ":" + i.getExtras().get("WEBVIEW.BOTTOM.SHOW") + "," + i.getExtras().get("WEBVIEW.LOADING.SHOW")
				+ (i.hasExtra("url") ? ":" + i.getStringExtra("url") : "");
	}

	@Test
	public void resourceRoutingByLinkTypeAndShowStyle() {
		ContainerActivity a = open(3);
		await(EnventUserAnonymouslogonRes.class);
		String token = app.getToken();
		String store = ":" + app.getApisServerURL() + "/credits/storehome/index?accesstoken=" + token + "&timestamp=";
		String web = "ResourceWebViewerActivity:";
		// Each case is "b" for a banner or "r" for a resource, then the JSON item, ">" and the
		// expected start of route's summary. For example, "r{showstyle:0,doctype:2}" expects
		// ResourceSpecialActivity with neither flag set: banners route by linktype, and resources
		// by showstyle and then doctype.
		String[] cases = { "b{linktype:1}>" + web + "false,true", "b{linktype:2,restype:1}>" + web + "true,false",
				"b{linktype:2,restype:2}>ResourceSpecialActivity:null,null", "b{linktype:2,restype:3}>" + web + "false,false",
				"b{linktype:3,redirect:'r'}>CreditActivity:null,null" + store, "b{linktype:0}>" + web + "false,false",
				"r{showstyle:1}>" + web + "false,true", "r{showstyle:0,doctype:0}>" + web + "true,false",
				"r{showstyle:0,doctype:1}>" + web + "null,null", "r{showstyle:0,doctype:2}>ResourceSpecialActivity:null,null",
				"r{showstyle:0,doctype:3}>" + web + "false,true", "r{showstyle:0,doctype:4}>" + web + "false,false",
				"r{showstyle:2}>CreditActivity:null,null" + store, "r{showstyle:3}>" + web + "false,false" };
		Gson gson = new Gson();
		for (String c : cases) {
			// substring(1) drops the b or r marker. None of the JSON contains ">", so the split
			// gives exactly two parts.
			String[] p = c.substring(1).split(">");
			Object item = gson.fromJson(p[0], c.startsWith("b") ? ResourcePostersLasest.Item.class : ResourceItem.class);
			String got = route(a, item);
			// A prefix is compared because the store URL ends in a timestamp.
			assertTrue(c + " gave " + got, got.startsWith(p[1]));
		}
		// A link-type 1 banner passes its URL, title and resource id on as the viewer's extras.
		Intent w = opens(() -> ResourceClickHandler.proc_banner_click(a,
				gson.fromJson("{resid:5,title:'T',weburl:'http://w/5',linktype:1}", ResourcePostersLasest.Item.class)));
		assertEquals("http://w/5|T|5", w.getStringExtra("WEBVIEW.URL") + "|" + w.getStringExtra("WEBVIEW.TITLE") + "|" + w.getIntExtra("WEBVIEW.RESID", 0));
		// A banner's redirect value is appended to the store URL as &redirect=.
		assertTrue(route(a, gson.fromJson("{linktype:3,redirect:'r'}", ResourcePostersLasest.Item.class)).endsWith("&redirect=r"));

		// Clearing the token makes both store routes start nothing and show the not-logged-in
		// toast instead.
		app.setToken(null, 0);
		for (String json : new String[] { "b{linktype:3}", "r{showstyle:2}" }) {
			assertNull(route(a, gson.fromJson(json.substring(1), json.startsWith("b") ? ResourcePostersLasest.Item.class : ResourceItem.class)));
			assertEquals("还未登录，请先登录", ShadowToast.getTextOfLatestToast());
		}
	}
}
