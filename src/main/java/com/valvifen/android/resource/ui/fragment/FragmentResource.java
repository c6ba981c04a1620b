/*
 * Shows a resource home screen: a pull-to-refresh, load-more list of recommended documents under a
 * header that holds a banner carousel, a paged grid of resource categories and a recommended/hot
 * sort switch. onCreateView builds the list and its adapter through initView, and
 * onActivityCreated then builds the header through initHeaderUI, which needs both, so that order
 * is required. The header and the list are filled by three SmartClient requests (categories,
 * banners, paged documents), whose callbacks update the views directly. currentPageNum, totalCnt
 * and m_sort are shared by loadData, pull-to-refresh, load-more and the sort tabs. The category
 * grid is rebuilt from the application's stored type list at start, and again whenever an EventBus
 * result event arrives while the view exists.
 */
package com.valvifen.android.resource.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.ui.ViewStack;
import cc.zuv.android.wspace.widget.imageindicator.AutoPlayManager;
import cc.zuv.android.wspace.widget.imageindicator.ImageIndicatorView;
import cc.zuv.android.wspace.widget.viewpagerindicator.CirclePageIndicator;
import cc.zuv.android.wspace.widget.xlistview.XListView;
import cc.zuv.android.wspace.widget.xlistview.XListView.IXListViewListener;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.event.EventLoadResourceTypeRes;
import com.valvifen.android.common.event.EventResourceTypeReq;
import com.valvifen.android.common.persist.ResourceType;
import com.valvifen.android.common.response.PSKBResourceType;
import com.valvifen.android.common.response.PSKBResourceType.CatItem;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.common.ui.adapter.ZuvAdapter;
import com.valvifen.android.common.ui.adapter.ZuvViewHolder;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ResourceClickHandler;
import com.valvifen.android.resource.adapter.ResourceAdapter;
import com.valvifen.android.resource.adapter.ResourceTypePageAdapter;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.ResourceItem;
import com.valvifen.android.resource.response.PSKBResourceList;
import com.valvifen.android.resource.response.PSKBResourceList.DocItem;
import com.valvifen.android.resource.response.ResourcePostersLasest;
import com.valvifen.android.resource.ui.activity.ResourceSearchActivity;
import com.valvifen.android.resource.ui.activity.ResourceTypeActivity;
import com.valvifen.android.resource.ui.widget.ResourceGridView;
import com.valvifen.android.resource.util.DateUtil;
import com.valvifen.android.resource.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as its own click listener for the back-to-top button and the two sort tabs, as the list's
 * item listener and as the XListView refresh/load-more listener.
 */
public class FragmentResource extends UBaseFragment implements
		OnClickListener, OnItemClickListener, IXListViewListener, IConfig {
	private final static Logger logger = LoggerFactory
			.getLogger(FragmentResource.class);

	private MyKidApplication m_application;
	private SmartClient m_smartclient;
	private LayoutInflater m_inflater;
	private View root;
	private XListView lv_resource;
	private ImageView img_resource_top;
	private ImageIndicatorView indicate_view;
	private LinearLayout search;

	private DisplayImageOptions options;
	private DisplayImageOptions options_list_img;
	private CirclePageIndicator page_indicator;
	private ViewPager page_type;
	private View view_recommon;
	private View view_hot;

	private TextView tv_recommon;
	private TextView tv_hot;

	private ImageView iv_recommon_line;
	private ImageView iv_hot_line;

	private LinearLayout headerView;

	/**
	 * Created in initView over list_items; loadData adds items to it and clears it, and its count
	 * is compared with totalCnt to decide whether load-more stays enabled.
	 */
	private ResourceAdapter list_adapter;
	private List<ResourceItem> list_items;
	private List<ResourceType> grid_items;
	/**
	 * One inflated grid page per group of up to DEFAULT_VIEWPAGER_PAGE_SIZE categories; cleared
	 * and refilled on every refreshTypesUI call.
	 */
	private List<View> pager_views;
	private ResourceTypePageAdapter typePageAdapter;
	/**
	 * Number of pager pages from the last refreshTypesUI; the page indicator is shown only when
	 * this exceeds one.
	 */
	private int vpages;
	private final int DEFAULT_VIEWPAGER_PAGE_SIZE = 8;
	private static final int DEFAULT_PAGE_SIZE = 10;

	private View type_view;

	/**
	 * Sort sent to the document request: empty means no sort parameter is sent (recommended tab),
	 * and the hot tab sets "hot".
	 */
	private String m_sort = "";
	/**
	 * Total document count reported by the server on the last non-empty page.
	 */
	private int totalCnt = 0;
	/**
	 * Index of the next page to request: reset to 0 on refresh or tab switch, and raised by one
	 * only after a page with documents arrives.
	 */
	private int currentPageNum = 0;

	/**
	 * Last non-empty banner list; refreshBanner builds one view per entry, and the carousel click
	 * listener indexes this list by position.
	 */
	private List<ResourcePostersLasest.Item> bannerlist = null;
	/**
	 * Kept so the next refreshBanner can disable the previous auto-play before building a new one.
	 */
	private AutoPlayManager autoBrocastManager = null;
	/**
	 * Empty-state view in the header, shown when a document request yields nothing and the adapter
	 * is empty.
	 */
	private View ll_recommon_null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		logger.info("onCreateView");
		m_inflater = inflater;
		m_application = (MyKidApplication) getActivity().getApplication();
		m_smartclient = new SmartClient(m_application);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		View root = initView(container);
		// Registered here and unregistered in onDestroyView.
		EventBus.getDefault().register(this);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		logger.info("onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// The search bar is looked up in the activity's layout, not in this fragment's root, so it
		// must exist in the hosting activity.
		search = (LinearLayout) getActivity().findViewById(R.id.search);
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_search = new Intent(getActivity(),
						ResourceSearchActivity.class);
				startActivity(intent_search);
			}
		});
		initHeaderUI();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Inflates the header with lv_resource as layout parent but unattached, then adds it before
	 * setAdapter, the order ListView requires for header views on older platform versions. It then
	 * shows cached categories at once and starts the category, banner and first-page requests.
	 */
	private void initHeaderUI() {
		pager_views = new ArrayList<View>();
		headerView = (LinearLayout) m_inflater.inflate(
				R.layout.fragment_layout_resource_list_type_header, lv_resource,
				false);
		view_recommon = headerView.findViewById(R.id.v_recommon);
		view_hot = headerView.findViewById(R.id.v_hot);

		tv_recommon = (TextView) headerView.findViewById(R.id.tv_recommon);
		tv_hot = (TextView) headerView.findViewById(R.id.tv_hot);

		iv_recommon_line = (ImageView) headerView
				.findViewById(R.id.iv_recommon_line);
		iv_hot_line = (ImageView) headerView.findViewById(R.id.iv_hot_line);

		// Starts with the recommended tab selected, matching the empty m_sort.
		tv_recommon.setTextColor(getResources().getColor(R.color.red));
		iv_recommon_line.setVisibility(View.VISIBLE);

		view_recommon.setOnClickListener(this);
		view_hot.setOnClickListener(this);

		ll_recommon_null = headerView.findViewById(R.id.ll_recommon_null);
		type_view = headerView.findViewById(R.id.type_view);
		page_type = (ViewPager) headerView.findViewById(R.id.page_type);
		page_indicator = (CirclePageIndicator) headerView
				.findViewById(R.id.cpi_page_indicator);
		page_indicator.setPageColor(getResources().getColor(
				R.color.circle_indicator_page_color));
		page_indicator.setFillColor(getResources().getColor(
				R.color.circle_indicator_fill_color));
		page_indicator.setStrokeColor(getResources().getColor(
				R.color.circle_indicator_stroke_color));

		indicate_view = (ImageIndicatorView) headerView
				.findViewById(R.id.indicate_view);
		indicate_view.setIndicateStyle(1);
		lv_resource.addHeaderView(headerView);
		lv_resource.setAdapter(list_adapter);
		refreshTypesUI();
		loadRemoteTypes();
		loadPosters();
		loadData(currentPageNum, DEFAULT_PAGE_SIZE, false, m_sort);
	}

	private OnScrollListener onScrollListener = new OnScrollListener() {
		// The back-to-top button is shown whenever the first visible position is not 0; it is
		// updated only when the scroll state changes, not on every scroll step.
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			if (lv_resource.getFirstVisiblePosition() == 0) {
				img_resource_top.setVisibility(View.GONE);
			} else {
				img_resource_top.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Inflates the fragment root and wires the list's pull-to-refresh, load-more, item-click and
	 * scroll listeners. It also builds two image option sets: plain memory and disk caching for
	 * banners and category icons, and the same caching with a placeholder for loading, empty and
	 * failed list images.
	 */
	private View initView(ViewGroup container) {
		root = m_inflater.inflate(R.layout.fragment_layout_resource, container,
				false);
		lv_resource = (XListView) root.findViewById(R.id.lv_resource);
		img_resource_top = (ImageView) root.findViewById(R.id.img_resource_top);
		lv_resource.setPullLoadEnable(true);
		lv_resource.setPullRefreshEnable(true);
		lv_resource.setXListViewListener(this);
		lv_resource.setOnItemClickListener(this);
		lv_resource.setOnScrollListener(onScrollListener);
		img_resource_top.setOnClickListener(this);

		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
		options_list_img = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_favorite_null)
				.showImageForEmptyUri(R.drawable.icon_favorite_null)
				.showImageOnFail(R.drawable.icon_favorite_null).cacheInMemory(true)
				.cacheOnDisk(true).build();
		list_items = new ArrayList<ResourceItem>();
		list_adapter = new ResourceAdapter(getActivity(), m_application,
				options_list_img, ImageLoader.getInstance(), list_items, 4, true);
		return root;
	}

	/**
	 * Requests the category list with vtype=layer. A non-empty result does not change the grid
	 * here: it shows type_view and posts EventResourceTypeReq with the categories. The grid is
	 * rebuilt only when onEventMainThread receives a result code of 1 and refreshTypesUI reads the
	 * application's type list. A null or empty result leaves the views as they are.
	 */
	private void loadRemoteTypes() {
		String url = m_application.getApisServerURL() + "/pskb/cats";
		SmartParams params = new SmartParams();
		params.put("vtype", "layer");
		m_smartclient
				.get(url,
						params,
						new SmartCallback<PSKBResourceType>() {
							@Override
							public void onSuccess(int statusCode,
									PSKBResourceType result) {
								logger.info("success");
								if (result != null
										&& result.getData() != null
										&& result.getData().getCategorys() != null) {
									if (!result.getData().getCategorys()
											.isEmpty()) {
										type_view.setVisibility(View.VISIBLE);
										List<CatItem> cats = result.getData()
												.getCategorys();
										EventBus.getDefault().post(
												new EventResourceTypeReq(cats));
									}
								}
							}

							@Override
							public void onFailure(int statusCode, String message) {
								logger.info("fail");
								// The failure callback may run after the fragment is detached, so
								// the toast is skipped when there is no activity.
								if (getActivity() != null) {
									Toast.makeText(getActivity(), message,
											Toast.LENGTH_LONG).show();
								}
							}
						}, PSKBResourceType.class, false, true);
	}

	/**
	 * Splits the application's type list into pager pages of DEFAULT_VIEWPAGER_PAGE_SIZE items,
	 * each a grid with its own adapter and click listener. A null or empty list hides the whole
	 * type section.
	 */
	private void refreshTypesUI() {
		grid_items = m_application.getResTypeList();
		logger.info("type size=" + (grid_items == null ? 0 : grid_items.size()));
		if (grid_items != null && !grid_items.isEmpty()) {
			type_view.setVisibility(View.VISIBLE);
			pager_views.clear();
			// Ceiling division: 19 types give 19 % 8 = 3, so 19 / 8 + 1 = 3 pages, while 16 types
			// give exactly 2.
			vpages = grid_items.size() % DEFAULT_VIEWPAGER_PAGE_SIZE == 0 ? grid_items
					.size() / DEFAULT_VIEWPAGER_PAGE_SIZE : grid_items.size()
					/ DEFAULT_VIEWPAGER_PAGE_SIZE + 1;
			for (int i = 1; i <= vpages; i++) {
				int start = (i - 1) * DEFAULT_VIEWPAGER_PAGE_SIZE;
				int end = i * DEFAULT_VIEWPAGER_PAGE_SIZE;
				// Clamps the last page: with 19 types, page 3 has start 16 and end 24, clamped to
				// 19, so it holds 3 items.
				if (end >= grid_items.size()) {
					end = grid_items.size();
				}
				List<ResourceType> types = new ArrayList<ResourceType>();
				for (int j = start; j < end; j++) {
					types.add(grid_items.get(j));
				}
				ZuvAdapter<ResourceType> grid_adapter = new ZuvAdapter<ResourceType>(
						getActivity(), types,
						R.layout.fragment_layout_resource_header_grid_item) {

					@Override
					public void convert(ZuvViewHolder holder,
							ResourceType item, int position) {
						String iconurl = item.getTypeIcon();
						// Categories without an icon path get the bundled default icon; others
						// load the URL resolved by getFileURL, using the options set without a
						// placeholder.
						if (StringUtil.isNullOrEmpty(iconurl)) {
							holder.setImageResource(R.id.iv_type_icon,
									R.drawable.icon_res_type_default);
						} else {
							String type_icon_url = m_application
									.getFileURL(iconurl);
							holder.setImageResource(R.id.iv_type_icon,
									type_icon_url, options);
						}
						holder.setText(R.id.tv_type_item, item.getTypeName());
					}
				};
				// A throwaway LinearLayout is passed only so the page's layout params are
				// resolved; the page is not attached to it.
				View typePage = m_inflater.inflate(
						R.layout.fragment_layout_resource_list_header_page,
						new LinearLayout(getActivity()), false);
				ResourceGridView gv_type = (ResourceGridView) typePage
						.findViewById(R.id.gv_type);
				gv_type.setAdapter(grid_adapter);

				gv_type.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Object obj = arg0.getItemAtPosition(arg2);
						// ResourceTypeActivity receives the whole type plus its id and name as
						// separate extras.
						if (obj != null) {
							ResourceType type = (ResourceType) obj;
							Intent intent = new Intent(getActivity(),
									ResourceTypeActivity.class);
							intent.putExtra("selectedType", type);
							intent.putExtra("catId", type.getId());
							intent.putExtra("catName", type.getTypeName());
							startActivity(intent);
						}
					}

				});
				pager_views.add(typePage);
			}
			typePageAdapter = new ResourceTypePageAdapter(pager_views);
			page_type.setAdapter(typePageAdapter);
			// With a single page the indicator's visibility is left as the layout defines it.
			if (vpages > 1) {
				page_indicator.setVisibility(View.VISIBLE);
				page_indicator.setViewPager(page_type, 0);
			}
		} else {
			type_view.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches one page of recommended documents. isMore false replaces the list once a non-empty
	 * page arrives, and true appends to it. In debug mode it instead appends ten locally built
	 * items on each call, ignoring the page arguments, and makes no request.
	 */
	private void loadData(int pageNum, int pageSize, final boolean isMore,
			String sort) {
		if (m_application.isDebugMode()) {
			logger.info("debug");
			for (int i = 1; i <= 10; i++) {
				ResourceItem item = new ResourceItem(i, "资讯", "经验|教师素养|小班",
						i % 2 == 0 ? "aaaa" : "", "资源" + i,
						System.currentTimeMillis(), 100, 80, (i % 2 == 0), "www.baidu.com",
						"weburl", 1, 1, "", "www.baidu.com", new ArrayList<ResourceItem.PicItem>(), 0, 0,
						"doc", "");
				list_adapter.addResource(item);
			}
			list_adapter.notifyDataSetChanged();
		} else {
			String url = m_application.getApisServerURL() + "/pskb/docs/recoms";
			SmartParams params = new SmartParams();
			if (!StringUtil.isNullOrEmpty(sort)) {
				params.put("sort", sort);
			}
			params.put("pagenum", pageNum);
			params.put("pagesize", pageSize);
			m_smartclient
					.get(url,
							params,
							new SmartCallback<PSKBResourceList>() {
								@Override
								public void onSuccess(int statusCode,
										PSKBResourceList result) {
									logger.info("success");
									if (result != null
											&& result.getData() != null
											&& result.getData().getDocs() != null
											&& !result.getData().getDocs()
													.isEmpty()) {
										ll_recommon_null
												.setVisibility(View.GONE);
										// Clearing happens only after data arrives, so a refresh
										// or tab switch keeps the old items visible until the new
										// page replaces them.
										if (!isMore) {
											list_adapter.clearResources();
										}
										// After the first page (pagenum 0) succeeds,
										// currentPageNum becomes 1, so the next onLoadMore asks
										// for page 1.
										currentPageNum++;
										logger.info("loadRes cp="
												+ currentPageNum);
										totalCnt = result.getData()
												.getTotalcnt();
										List<DocItem> docs = result.getData()
												.getDocs();
										for (DocItem doc : docs) {
											List<String> allcats = doc
													.getAllcats();
											String cat = "";
											// Only the first entry of allcats is used as the
											// item's category; with none it stays empty.
											if (allcats != null
													&& !allcats.isEmpty()) {
												cat = allcats.get(0);
											}
											String iconUrl = doc
													.getIconfile();
											ResourceItem item = new ResourceItem(
													doc.getResid(), cat, "",
													iconUrl, doc.getTitle(),
													doc.getUpdatetime(),
													doc.getReadcnt(),
													doc.getFavorcnt(),
													doc.getMyfavorid() != 0,
													doc.getWeburl(),
													doc.getFormat(),
													doc.getMyfavorid(),
													doc.getMyflowerid(),
													doc.getContent(),
													doc.getShareurl(),
													doc.getPictures(),
													doc.getShowstyle(),
													doc.getDoctype(), doc
															.getType(),
													doc.getRedirect());
											// A document counts as favorited when myfavorid is
											// non-zero.
											list_adapter.addResource(item);
										}
										lv_resource.stopLoadMore();
										lv_resource.stopRefresh();
										lv_resource
												.setRefreshTime(DateUtil
														.formateDate(
																System.currentTimeMillis(),
																"yyyy-MM-dd HH:mm:ss"));
										// Load-more stays enabled while fewer items are loaded
										// than the server total: with totalcnt 25, two pages of 10
										// give 20, so it stays on, and the third page brings 25
										// and turns it off.
										if (list_adapter.getCount() < totalCnt) {
											lv_resource
													.setPullLoadEnable(true);
										} else {
											lv_resource
													.setPullLoadEnable(false);
										}
										list_adapter.notifyDataSetChanged();
									} else {
										lv_resource.stopLoadMore();
										lv_resource.stopRefresh();
										lv_resource
												.setRefreshTime(DateUtil
														.formateDate(
																System.currentTimeMillis(),
																"yyyy-MM-dd HH:mm:ss"));
										// An empty page clears the list only when the server
										// reports a total of 0; an empty page with a non-zero
										// total keeps the items already shown.
										if (result != null
												&& result.getData() != null
												&& result.getData().getTotalcnt() == 0
												&& list_adapter != null) {
											list_adapter.clearResources();
											list_adapter
													.notifyDataSetChanged();
										}
										// The empty-state view appears only if nothing is left in
										// the adapter, so an empty load-more page after earlier
										// data leaves it hidden.
										if (list_adapter == null
												|| list_adapter.isEmpty()) {
											ll_recommon_null
													.setVisibility(View.VISIBLE);
										}
									}
								}

								@Override
								public void onFailure(int statusCode,
										String message) {
									// currentPageNum is not advanced on failure, so the next
									// load-more retries the same page.
									logger.info("fail");
									if (!StringUtil.isNullOrEmpty(message)) {
										if (getActivity() != null) {
											Toast.makeText(getActivity(),
													message, Toast.LENGTH_LONG)
													.show();
										}
									}
									lv_resource.stopLoadMore();
									lv_resource.stopRefresh();
									lv_resource.setRefreshTime(DateUtil
											.formateDate(
													System.currentTimeMillis(),
													"yyyy-MM-dd HH:mm:ss"));
								}
							}, PSKBResourceList.class, false, true);
		}
	}

	/**
	 * Requests banners with rawdoc=true. A non-empty list is stored in bannerlist and rendered by
	 * refreshBanner; an empty or null result hides the carousel. Failures are only logged, so the
	 * carousel keeps its previous state.
	 */
	private void loadPosters() {
		String url = m_application.getApisServerURL() + "/pskb/banners";
		SmartParams params = new SmartParams();
		params.put("rawdoc", true);
		m_smartclient
				.get(url,
						params,
						new SmartCallback<ResourcePostersLasest>() {
							@Override
							public void onSuccess(int statusCode,
									ResourcePostersLasest result) {
								if (result != null && result.getData() != null
										&& result.getData().getBanners() != null
										&& !result.getData().getBanners().isEmpty()) {
									indicate_view.setVisibility(View.VISIBLE);
									indicate_view.getViewList().clear();
									bannerlist = result.getData()
											.getBanners();
									refreshBanner();
								} else {
									indicate_view.setVisibility(View.GONE);
								}
							}

							@Override
							public void onFailure(int statusCode, String message) {
								logger.error("failure : " + statusCode + ","
										+ message);
							}
						}, ResourcePostersLasest.class, false, true);
	}

	/**
	 * Rebuilds the carousel from bannerlist and restarts auto-play; it does nothing when the list
	 * is null or empty. When the fragment has no activity, the current activity from ViewStack is
	 * used to create the image views.
	 */
	public void refreshBanner() {
		if (null != bannerlist && bannerlist.size() > 0) {
			Activity activity;
			if (getActivity() == null) {
				activity = ViewStack.instance().currentActivity();
			} else {
				activity = getActivity();
			}
			// The previous auto-play is disabled before the views are replaced, so only the
			// manager created below keeps cycling.
			if (null != autoBrocastManager) {
				autoBrocastManager.setBroadcastEnable(false);
			}
			indicate_view.setVisibility(View.VISIBLE);
			indicate_view.getViewList().clear();
			for (ResourcePostersLasest.Item item : bannerlist) {
				ImageView content = new ImageView(activity);
				content.setScaleType(ScaleType.CENTER_CROP);
				String photofile = item.getThumbfile();
				String photourl = m_application.getFileURL(photofile);
				// A banner without a thumbnail still gets an empty ImageView, so carousel
				// positions stay aligned with bannerlist indexes for the click handler.
				if (!StringUtil.isNullOrEmpty(photofile)) {
					ImageLoader.getInstance().displayImage(photourl, content,
							options);
				}
				indicate_view.addViewItem(content);
			}
			indicate_view
					.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
						@Override
						public void OnItemClick(View view, int position) {
							ResourcePostersLasest.Item item = bannerlist
									.get(position);
							if (item != null) {
								ResourceClickHandler.proc_banner_click(
										getActivity(), item);
							}
						}
					});
			indicate_view.show();
			// A new manager is created on every rebuild and kept in autoBrocastManager for the
			// next call to disable.
			autoBrocastManager = new AutoPlayManager(indicate_view);
			autoBrocastManager.setBroadcastEnable(true);
			autoBrocastManager.setBroadCastTimes(-1);
			autoBrocastManager.setBroadcastTimeIntevel(3000, 3000);
			autoBrocastManager.loop();
		}
	}

	/**
	 * Pull-to-refresh resets paging and reloads categories, banners and the first page with the
	 * current sort.
	 */
	@Override
	public void onRefresh() {
		currentPageNum = 0;
		loadRemoteTypes();
		loadPosters();
		loadData(currentPageNum, DEFAULT_PAGE_SIZE, false, m_sort);
	}

	@Override
	public void onLoadMore() {
		logger.info("currentPageNum=" + currentPageNum);
		loadData(currentPageNum, DEFAULT_PAGE_SIZE, true, m_sort);
	}

	/**
	 * greenrobot EventBus delivers onEventMainThread methods on the main thread, so the grid can
	 * be rebuilt here; only result code 1 triggers it.
	 */
	public void onEventMainThread(EventLoadResourceTypeRes res) {
		if (res.getResultCode() == 1) {
			refreshTypesUI();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Header rows added with addHeaderView return no data item, so taps on the header are
		// ignored by the null check.
		Object obj = arg0.getItemAtPosition(arg2);
		if (obj != null) {
			ResourceItem res = (ResourceItem) obj;
			ResourceClickHandler.proc_resource_click(getActivity(), res);
		}
	}

	/**
	 * getX and getY, used for the tab underline animation, are available from Honeycomb on.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_resource_top:
				// The back-to-top button hides itself directly, because its visibility is
				// otherwise updated only on scroll state changes.
				if (!lv_resource.isStackFromBottom()) {
					lv_resource.setStackFromBottom(true);
				}
				lv_resource.setStackFromBottom(false);
				img_resource_top.setVisibility(View.GONE);
				break;
			// Switching tabs resets to page 0 with the new sort and reloads in replace mode. The
			// underline slides from the other tab's x position to this one over 50 ms.
			case R.id.v_recommon:
				m_sort = "";
				currentPageNum = 0;
				tv_recommon.setTextColor(getResources().getColor(R.color.red));
				tv_hot.setTextColor(getResources().getColor(
						R.color.res_comment_list_sep));
				iv_recommon_line.setVisibility(View.VISIBLE);
				iv_hot_line.setVisibility(View.INVISIBLE);
				TranslateAnimation recommon_anim = new TranslateAnimation(
						iv_hot_line.getX(), iv_recommon_line.getX(),
						iv_recommon_line.getY(), iv_recommon_line.getY());
				recommon_anim.setDuration(50);
				iv_recommon_line.startAnimation(recommon_anim);
				loadData(currentPageNum, DEFAULT_PAGE_SIZE, false, m_sort);
				break;
			case R.id.v_hot:
				m_sort = "hot";
				currentPageNum = 0;
				tv_recommon.setTextColor(getResources().getColor(
						R.color.res_comment_list_sep));
				tv_hot.setTextColor(getResources().getColor(R.color.red));
				iv_recommon_line.setVisibility(View.INVISIBLE);
				iv_hot_line.setVisibility(View.VISIBLE);
				TranslateAnimation hot_anim = new TranslateAnimation(
						iv_recommon_line.getX(), iv_hot_line.getX(),
						iv_hot_line.getY(), iv_hot_line.getY());
				hot_anim.setDuration(50);
				iv_hot_line.startAnimation(hot_anim);
				loadData(currentPageNum, DEFAULT_PAGE_SIZE, false, m_sort);
				break;
			default:
				break;
		}
	}

}
