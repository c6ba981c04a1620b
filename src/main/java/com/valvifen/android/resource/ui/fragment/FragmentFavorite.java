/*
 * Shows the signed-in user's favorite resources in a paged list that supports pull-to-refresh and
 * swipe. If neither a user login nor a third-party login is active when the view is built, a login
 * prompt is inflated instead and every list field stays null. loadData is the single fetch path,
 * shared by onResume, pull-to-refresh, load-more, EventNotifyUI events and the reload after a
 * delete. currentPageNum and totalCnt carry paging state between those calls. Swiping a row
 * reveals a delete button, which asks for confirmation, sends a DELETE and then reloads the list.
 */
package com.valvifen.android.resource.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.swipxlistview.SwipeMenu;
import cc.zuv.android.wspace.widget.swipxlistview.SwipeMenuCreator;
import cc.zuv.android.wspace.widget.swipxlistview.SwipeMenuItem;
import cc.zuv.android.wspace.widget.swipxlistview.SwipeMenuListView;
import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.event.EventNotifyUI;
import com.valvifen.android.common.response.Result;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ResourceClickHandler;
import com.valvifen.android.resource.adapter.ResourceAdapter;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.ResourceItem;
import com.valvifen.android.resource.response.PSKBResourceList;
import com.valvifen.android.resource.ui.activity.UserLogonActivity;
import com.valvifen.android.resource.util.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentFavorite extends UBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		XListView.IXListViewListener, IConfig {
	private static final Logger logger = LoggerFactory.getLogger(FragmentFavorite.class);
	private static final int DEFAULT_PAGE_SIZE = 10;

	/**
	 * Toggled by proc_edit, which only swaps the title-bar label between its two strings and
	 * redraws the adapter.
	 */
	private boolean isEditing = false;
	/**
	 * Stays true until the first non-empty load succeeds. It is passed as isFirst on the reload
	 * after a delete, so only a reload made before any successful load advances the page counter.
	 */
	private boolean isFirstRun = true;
	/**
	 * Set to the server's total count, and compared with the adapter count to decide whether
	 * load-more stays enabled.
	 */
	private int totalCnt = 0;
	/**
	 * The next page to request. Refresh resets it to 0, and each non-empty load made with isFirst
	 * advances it. After a refresh loads page 0 it becomes 1, so the next load-more asks for page
	 * 1.
	 */
	private int currentPageNum = 0;

	private SwipeMenuListView lv_resource;
	private ResourceAdapter list_adapter;
	private List<ResourceItem> list_items;
	private DisplayImageOptions options;
	private MyKidApplication m_application;
	private LayoutInflater m_inflater;
	private SmartClient m_smartclient;
	private LinearLayout ll_favorite;
	private TextView tv_edit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		logger.error("onCreateView");
		m_application = (MyKidApplication) getActivity().getApplication();
		m_smartclient = new SmartClient(m_application);
		m_inflater = inflater;
		View root = initView(container);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		logger.error("onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		init();
		showTitleBar(true);
		setCenterTitle(R.string.label_tv_favorite);
		// Registered here and unregistered in onDestroyView, so events are received only while the
		// view exists.
		EventBus.getDefault().register(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		logger.error("onResume");
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		// a view built while logged out has no list to load into
		if (lv_resource != null && (m_application.isUserLogined() || m_application.isThirdLogined())) {
			currentPageNum = 0;
			loadData(currentPageNum, DEFAULT_PAGE_SIZE, false, true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		logger.error("onPause");
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		logger.error("onDestroyView");
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The layout is chosen from the login state at view-creation time, and anonymous login is not
	 * counted here. Because of that, onResume checks lv_resource before loading.
	 */
	private View initView(ViewGroup container) {
		View root;
		if (!m_application.isUserLogined() && !m_application.isThirdLogined()) {
			root = m_inflater.inflate(R.layout.fragment_layout_pre_logon, container, false);
			root.findViewById(R.id.btn_user_logon).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(getActivity(), UserLogonActivity.class));
				}
			});
		} else {
			root = m_inflater.inflate(R.layout.fragment_layout_resource_fav, container, false);

			View titleBar = root.findViewById(R.id.layout_main_title_bar);
			// Forces the title bar to the dimension resource height, whatever the layout declares.
			titleBar.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.main_title_bar_height);

			lv_resource = (SwipeMenuListView) root.findViewById(R.id.lv_resource);
			ll_favorite = (LinearLayout) root.findViewById(R.id.ll_favorite_null);
			tv_edit = (TextView) titleBar.findViewById(R.id.main_title_bar_right_txt);
			// Both pull directions start enabled, and loadData later turns load-more off once
			// every item is shown.
			lv_resource.setPullLoadEnable(true);
			lv_resource.setPullRefreshEnable(true);
			lv_resource.setXListViewListener(this);
			lv_resource.setOnItemClickListener(this);

			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_favorite_null)
					.showImageForEmptyUri(R.drawable.icon_favorite_null).showImageOnFail(R.drawable.icon_favorite_null)
					.cacheInMemory(true).cacheOnDisk(true).build();
			list_items = new ArrayList<ResourceItem>();
			// The adapter is built on list_items. The arguments 4 and true are passed through
			// unchanged.
			list_adapter = new ResourceAdapter(getActivity(), m_application, options, ImageLoader.getInstance(),
					list_items, 4, true);
			lv_resource.setAdapter(list_adapter);

			// Every row gets one red delete item 90 dp wide, which the click listener sees as
			// index 0.
			SwipeMenuCreator creator = new SwipeMenuCreator() {
				@Override
				public void create(SwipeMenu menu) {
					SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9, 0x3f, 0x25)));
					deleteItem.setWidth(dp2px(90));
					deleteItem.setIcon(R.drawable.ic_delete);
					menu.addMenuItem(deleteItem);
				}
			};
			lv_resource.setMenuCreator(creator);

			lv_resource.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public void onMenuItemClick(int position, SwipeMenu menu, int index) {
					// The position is used directly as an index into list_items.
					final ResourceItem item = list_items.get(position);

					switch (index) {
					case 0:
						// delete
						logger.info(item.getTitle());
						proc_del(item);
						break;
					}
				}
			});

			lv_resource.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
				@Override
				public void onSwipeStart(int position) {
				}

				@Override
				public void onSwipeEnd(int position) {
				}
			});
		}
		return root;
	}

	private void proc_del(final ResourceItem resItem) {
		// Any of the three login kinds is enough to continue, otherwise the login screen opens.
		// Only items marked favorite get the confirmation dialog, and any other item is ignored.
		if (!m_application.isUserLogined() && !m_application.isThirdLogined() && !m_application.isAnonymLogined()) {
			startActivity(new Intent(getActivity(), UserLogonActivity.class));
		} else {
			if (resItem.isFavorite()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("取消收藏");
				builder.setMessage("您要取消该条收藏吗？");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					// 添加确定按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The DELETE is keyed by the favorite id, not the resource id.
						proc_unfavorite(resItem.getFavoriteId());
					}
				});
				builder.show();
			}
		}
	}

	private void proc_unfavorite(int favoriteId) {
		String url = m_application.getApisServerURL() + "/pskb/users/favors/" + favoriteId;
		m_smartclient.delete(url, new SmartCallback<Result>() {
			@Override
			public void onSuccess(int statusCode, Result result) {
				logger.info("success");

				// Reloads from page 0 with the current row count as the page size, so the same
				// number of rows is fetched again. With 20 rows shown it asks for page 0 with size
				// 20, and with none shown it uses 10. isMore is false, so the old rows are cleared
				// first.
				loadData(0, list_adapter.getCount() == 0 ? DEFAULT_PAGE_SIZE : list_adapter.getCount(), false,
						isFirstRun);
			}

			@Override
			public void onFailure(int statusCode, String message) {
				logger.info("fail");
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "取消收藏失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, Result.class);
	}

	private void loadData(int pageNum, int pageSize, final boolean isMore, final boolean isFirst) {
		// Debug mode appends ten made-up items without clearing the list, ignores the paging
		// arguments and makes no request.
		if (m_application.isDebugMode()) {
			logger.info("debug");
			for (int i = 1; i <= 10; i++) {
				ResourceItem item = new ResourceItem(i, "资讯", "经验|教师素养|小班", i % 2 == 0 ? "aaaa" : "", "资源" + i,
						System.currentTimeMillis(), 100, 80, i % 2 == 0, "www.baidu.com", "weburl", 1, 1, "",
						"www.baidu.com", new ArrayList<ResourceItem.PicItem>(), 0, 0, "doc", "");

				list_adapter.addResource(item);
			}
			list_adapter.notifyDataSetChanged();
			return;
		}

		String url = m_application.getApisServerURL() + "/pskb/users/favors";
		SmartParams params = new SmartParams();
		params.put("pagenum", pageNum);
		params.put("pagesize", pageSize);
		m_smartclient.get(url, params, new SmartCallback<PSKBResourceList>() {
			@Override
			public void onSuccess(int statusCode, PSKBResourceList result) {
				logger.info("success");
				// An empty or missing page stops both indicators. Rows are cleared only when the
				// server reports a total of 0, so a load-more that returns an empty page keeps the
				// existing rows. The empty placeholder replaces the list only when no rows remain.
				if (result == null || result.getData() == null || result.getData().getDocs() == null
						|| result.getData().getDocs().isEmpty()) {
					lv_resource.stopLoadMore();
					lv_resource.stopRefresh();
					lv_resource.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));

					if (result != null && result.getData() != null && result.getData().getTotalcnt() == 0
							&& list_adapter != null) {
						list_adapter.clearResources();
					}
					if (list_adapter == null || list_adapter.isEmpty()) {
						ll_favorite.setVisibility(View.VISIBLE);
						lv_resource.setVisibility(View.GONE);
					}
					return;
				}
				ll_favorite.setVisibility(View.GONE);
				lv_resource.setVisibility(View.VISIBLE);
				// A refresh replaces the rows, while load-more appends to them.
				if (!isMore) {
					list_adapter.clearResources();
				}
				if (isFirst) {
					currentPageNum += 1;
				}
				isFirstRun = false;
				totalCnt = result.getData().getTotalcnt();

				List<PSKBResourceList.DocItem> docs = result.getData().getDocs();
				for (PSKBResourceList.DocItem doc : docs) {
					List<String> allcats = doc.getAllcats();
					String cat = "";
					if (allcats != null && !allcats.isEmpty()) {
						cat = allcats.get(0);
					}
					String iconUrl = doc.getIconfile();
					ResourceItem item = new ResourceItem(doc.getResid(), cat, "", iconUrl, doc.getTitle(),
							doc.getUpdatetime(), doc.getReadcnt(), doc.getFavorcnt(), doc.getMyfavorid() != 0,
							doc.getWeburl(), doc.getFormat(), doc.getMyfavorid(), doc.getMyflowerid(),
							doc.getContent(), doc.getShareurl(), doc.getPictures(), doc.getShowstyle(),
							doc.getDoctype(), doc.getType(), doc.getRedirect());
					list_adapter.addResource(item);
				}
				list_adapter.notifyDataSetChanged();

				lv_resource.stopLoadMore();
				lv_resource.stopRefresh();
				lv_resource.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
				// With totalCnt 25, load-more stays enabled at 20 rows and turns off at 25.
				lv_resource.setPullLoadEnable(list_adapter.getCount() < totalCnt);
			}

			@Override
			public void onFailure(int statusCode, String message) {
				logger.info("fail");
				if (getActivity() != null) {
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
				}
				lv_resource.stopLoadMore();
				lv_resource.stopRefresh();
				lv_resource.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
			}
		}, PSKBResourceList.class, false, true);
	}

	/*
	 * @see cc.zuv.android.wspace.widget.xlistview.XListView.IXListViewListener#onRefresh()
	 */
	@Override
	public void onRefresh() {
		// Unlike onResume, a refresh also runs under anonymous login.
		if (m_application.isUserLogined() || m_application.isThirdLogined() || m_application.isAnonymLogined()) {
			currentPageNum = 0;
			loadData(currentPageNum, DEFAULT_PAGE_SIZE, false, true);
		}
	}

	/*
	 * @see cc.zuv.android.wspace.widget.xlistview.XListView.IXListViewListener#onLoadMore()
	 */
	@Override
	public void onLoadMore() {
		if (m_application.isUserLogined() || m_application.isThirdLogined() || m_application.isAnonymLogined()) {
			// Requests currentPageNum without resetting it and appends the results.
			loadData(currentPageNum, DEFAULT_PAGE_SIZE, true, true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The item is read through the list view, and positions that return null are ignored.
		Object obj = arg0.getItemAtPosition(arg2);
		if (obj != null) {
			ResourceItem res = (ResourceItem) obj;
			ResourceClickHandler.proc_resource_click(getActivity(), res);
		}
	}

	/**
	 * EventBus calls this method on the main thread because of its name. It reloads from the first
	 * page, but only when the list layout was built.
	 */
	public void onEventMainThread(EventNotifyUI event) {
		logger.info("OnEventMainThread:" + currentPageNum);
		if (lv_resource != null) {
			currentPageNum = 0;
			loadData(currentPageNum, DEFAULT_PAGE_SIZE, false, true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_title_bar_right_txt:
			proc_edit();
			break;
		default:
			break;
		}
	}

	private void proc_edit() {
		if (isEditing) {
			isEditing = false;
			tv_edit.setText(R.string.label_tv_favorite_edit);
		} else {
			isEditing = true;
			tv_edit.setText(R.string.label_tv_favorite_complete);
		}
		list_adapter.notifyDataSetChanged();
	}

	/**
	 * Converts density-independent pixels to pixels using the display density. At density 2.0, 90
	 * dp becomes 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
