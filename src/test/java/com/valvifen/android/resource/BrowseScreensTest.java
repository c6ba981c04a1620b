/*
 * Checks the resource tab's type screen, the search screen and the web viewer against the backend
 * that ServiceTestBase provides. list() finds the resource list, and rows() reads each row's first
 * TextView through the adapter wrapped by the header adapter. tap() maps a title to its list
 * position and returns the intent the click starts. The type test adds ten documents before
 * building the container, so the first page is full and the footer can load more.
 */
package com.valvifen.android.resource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.valvifen.android.common.event.EventLoadResourceTypeRes;
import com.valvifen.android.common.service.ServiceTestBase;
import com.valvifen.android.resource.ui.activity.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The resource tab's type and search screens, and the web viewer's way to the comments. */
public class BrowseScreensTest extends ServiceTestBase {

	/** The first view of the class in the tree. */
	private static <T> T find(View v, Class<T> c) {
		// Depth-first and pre-order: the view itself is checked before its children, and the first
		// match in child order is returned. The result is null when nothing in the tree matches.
		if (c.isInstance(v))
			return c.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null)
				return t;
		}
		return null;
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.lv_resource);
	}

	/** The titles the list's rows show. */
	private static List<String> rows(ListView lv) {
		// Reading the wrapped adapter leaves the header and footer rows out. The cast requires the
		// list's adapter to be a HeaderViewListAdapter. Passing a null convertView inflates every
		// row fresh.
		ListAdapter ad = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++)
			r.add(find(ad.getView(i, null, lv), TextView.class).getText().toString());
		return r;
	}

	/** The intent a tap on the row with the title starts. */
	private static Intent tap(Activity a, String title) {
		ListView lv = list(a);
		// A row's index in the wrapped adapter is shifted by the header count to give its list
		// position. For example, with one header, the row at index 2 is clicked at position 3.
		int p = rows(lv).indexOf(title) + lv.getHeaderViewsCount();
		lv.performItemClick(null, p, p);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void typeScreenListsByTenReloadsOnSubTypesAndRoutes() throws Exception {
		for (int i = 0; i < 10; i++)
			backend.addDoc("新文档" + i);
		ActivityController<ContainerActivity> cc = Robolectric.buildActivity(ContainerActivity.class).setup();
		await(EventLoadResourceTypeRes.class);
		AdapterView<?> grid = cc.get().findViewById(R.id.gv_type);
		// Tapping the first type cell starts the type screen, which open() then builds from the
		// captured intent.
		grid.performItemClick(null, 0, 0);
		Activity a = open(shadowOf(cc.get()).getNextStartedActivity());
		cc.pause().stop().destroy(); // else its logon chain would answer later tests' events
		assertEquals("绘本", ((TextView) a.findViewById(R.id.main_title_bar_center_txt)).getText().toString());
		ListView lv = list(a);
		// The first page stops at ten rows.
		until(() -> rows(lv).size() == 10);
		// The last adapter position is the "more" footer. Clicking its view loads the next page,
		// taking the list from 10 to 13 rows.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		until(() -> rows(lv).size() == 13);
		RadioGroup subs = a.findViewById(R.id.rg_type);
		assertEquals("习惯", ((TextView) subs.getChildAt(2)).getText().toString());
		// Tapping the third sub-type reloads the list with only that sub-type's documents, which
		// leaves two rows.
		subs.getChildAt(2).performClick();
		until(() -> rows(lv).equals(Arrays.asList("好习惯专题", "饭前要洗手")));
		// Backend state is changed under the backend's lock, as every test here does. Adding a
		// catids array to document 104 is what lets it appear in this sub-type's list after the
		// pull-down below.
		synchronized (backend) {
			backend.docs.get(104).add("catids", JsonParser.parseString("[1, 12]"));
		}
		long t = SystemClock.uptimeMillis();
		// A down at y 0, a move to y 400 and an up at y 400, all with the same event time, make a
		// pull-down gesture that reloads the list.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } })
			lv.onTouchEvent(MotionEvent.obtain(t, t, e[0], 0, e[1], 0));
		until(() -> rows(lv).equals(Arrays.asList("好习惯专题", "饭前要洗手", "早睡早起")));
		// The plain document routes to the web viewer, carrying its id as an int extra.
		Intent web = tap(a, "饭前要洗手");
		assertEquals(ResourceWebViewerActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(103, web.getIntExtra("WEBVIEW.RESID", 0));
	}

	@Test
	public void searchRefusesEmptyKeywordAndListsMatches() throws Exception {
		Activity a = open(new Intent(app, ResourceSearchActivity.class));
		View go = a.findViewById(R.id.main_title_bar_right_txt);
		// With the keyword field empty, tapping search only shows a toast.
		go.performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_search)).setText("习惯");
		go.performClick();
		until(() -> rows(list(a)).equals(Arrays.asList("好习惯专题")));
		// The special matched by the search routes to ResourceSpecialActivity rather than to the
		// web viewer.
		Intent special = tap(a, "好习惯专题");
		assertEquals(ResourceSpecialActivity.class.getName(), special.getComponent().getClassName());
		assertEquals(102, special.getIntExtra("WEBVIEW.RESID", 0));
	}

	@Test
	public void webViewerCommentEntryOpensTheResourceComments() throws Exception {
		// The viewer is opened on resource 101 with the bottom-bar flag set. The comment tap
		// passes the id on as a long extra named "resid", not as the int WEBVIEW.RESID.
		Activity web = open(new Intent(app, ResourceWebViewerActivity.class).putExtra("WEBVIEW.RESID", 101)
				.putExtra("WEBVIEW.BOTTOM.SHOW", true));
		web.findViewById(R.id.tv_comment).performClick();
		Intent it = shadowOf(web).getNextStartedActivity();
		assertEquals(ResourceCommentActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(101L, it.getLongExtra("resid", 0));
	}
}
