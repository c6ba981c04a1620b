/*
 * Shows the paged comment list for one resource and lets a logged-in user post a new comment. prev
 * reads the resource id and builds services, find looks up views, rend picks the logged-in or
 * logged-out footer, sets up the adapter and requests the first page, and bind attaches the
 * listeners; rend needs the fields set by prev and find. loadData fetches one page at a time and
 * either replaces or appends to the adapter's list. currentPageNum, totalCnt and totalPageNum hold
 * the paging state that the refresh, load-more and publish paths share, and publishing reloads
 * from the first page.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.xlistview.XListView;

import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.common.ui.adapter.ZuvAdapter;
import com.valvifen.android.common.ui.adapter.ZuvViewHolder;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.ResourceComment;
import com.valvifen.android.resource.response.PSKBResourceCommPubRsp;
import com.valvifen.android.resource.response.PSKBResourceComments;
import com.valvifen.android.resource.util.DateUtil;
import com.valvifen.android.resource.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class ResourceCommentActivity extends UBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	/**
	 * Used only to hide the soft keyboard once a comment is published.
	 */
	private InputMethodManager imm;
	private MyKidApplication m_application;
	private EditText et_comment;
	private TextView btn_send;
	private ZuvAdapter<ResourceComment> adapter;
	private List<ResourceComment> items;
	private XListView lv_comment;
	private View ll_comment_list;
	private View ll_comment_null;
	private LinearLayout ll_comment_logoned;
	private LinearLayout ll_comment_nologon;
	private SmartClient m_smartclient;

	/**
	 * Page size sent with every list request and used to turn totalCnt into totalPageNum.
	 */
	private static final int DEFAULT_PAGE_SIZE = 10;
	/**
	 * Total comment count from the latest non-empty page; load-more stays enabled while the
	 * adapter holds fewer items than this.
	 */
	private int totalCnt = 0;
	/**
	 * Page count derived from totalCnt by rounding up, checked by onLoadMore before it requests
	 * another page.
	 */
	private int totalPageNum = 0;
	/**
	 * Both the number of pages loaded since the last reset and the page number sent in the next
	 * request, so the first request sends 0; it grows by one only on a non-empty response.
	 */
	private int currentPageNum = 0;
	/**
	 * Resource whose comments are listed and posted to; 0 when the starting intent carries no
	 * "resid" extra.
	 */
	private long resid;
	private DisplayImageOptions options;
	private int user_logo_width_height;
	
	/**
	 * Lets the keyboard's send action or the Enter key publish the comment just as the send button
	 * does.
	 */
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// IME actions can arrive with a null event, so the key code is read only when an event
			// exists. A hardware Enter comes as key-down and key-up: only the key-down publishes, and
			// returning true consumes both.
			if (actionId == EditorInfo.IME_ACTION_SEND
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				// 回车键事件
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					proc_publish_comm();
				}
				return true;
			}

			return false;
		}
	};

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_resource_comment);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		items = new ArrayList<ResourceComment>();
		// The default user logo stands in while an avatar loads, when its URI is empty and when
		// loading fails; images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_logo_user_default)
				.showImageForEmptyUri(R.drawable.icon_logo_user_default)
				.showImageOnFail(R.drawable.icon_logo_user_default)
				.cacheInMemory(true).cacheOnDisk(true).build();
		resid = getIntent().getLongExtra("resid", 0);
		m_application = (MyKidApplication) getApplication();
		m_smartclient = new SmartClient(m_application);
		// Pixel size requested for both the width and the height of each avatar URL in the list.
		user_logo_width_height = getResources().getDimensionPixelSize(
				R.dimen.resource_comment_list_item_img_width_height);
	}

	@Override
	public void find() {
		lv_comment = (XListView) findViewById(R.id.lv_comment);
		et_comment = (EditText) findViewById(R.id.et_comment);
		btn_send = (TextView) findViewById(R.id.btn_send);
		ll_comment_list = findViewById(R.id.ll_comment_list);
		ll_comment_null = findViewById(R.id.ll_comment_null);
		ll_comment_logoned = (LinearLayout) findViewById(R.id.ll_comment_logoned);
		ll_comment_nologon = (LinearLayout) findViewById(R.id.ll_comment_nologon);
	}

	@Override
	public void rend() {
		showTitleBar(true);
		setLeftImage(R.drawable.ic_main_title_back, this);
		setCenterTitle(R.string.resource_comment_title);

		// The comment box is shown only when either login check passes; otherwise a tappable login
		// prompt takes its place.
		if (!m_application.isUserLogined() && !m_application.isThirdLogined()) {
			// 未登录
			ll_comment_nologon.setVisibility(View.VISIBLE);
			ll_comment_logoned.setVisibility(View.GONE);
		} else {
			ll_comment_logoned.setVisibility(View.VISIBLE);
			ll_comment_nologon.setVisibility(View.GONE);
		}

		adapter = new ZuvAdapter<ResourceComment>(ResourceCommentActivity.this,
				items, R.layout.activity_resource_comment_list_item) {

			@Override
			public void convert(ZuvViewHolder holder, ResourceComment item, int position) {
				// Comments with a logo get a sized file URL from the application; the others fall
				// back to a fixed drawable URI.
				holder.setImageResource(R.id.iv_logo, !StringUtil.isNullOrEmpty(item.getFromLogo()) ? m_application
						.getFileURL(item.getFromLogo(), 1, user_logo_width_height, user_logo_width_height)
						: "drawable://2130837795", options);
				holder.setText(R.id.tv_from, item.getFrom());
				holder.setText(R.id.tv_content, item.getConent());
				holder.setText(R.id.tv_time, DateUtil.getElapsedTime(item.getTime()));
			}
		};
		lv_comment.setAdapter(adapter);
		// The first page request goes out here with currentPageNum still 0, in replace mode rather
		// than append mode.
		loadData(currentPageNum, false);
	}

	@Override
	public void bind() {
		// Load-more starts enabled, and loadData turns it off once a response shows there is
		// nothing more to fetch.
		lv_comment.setPullLoadEnable(true);
		lv_comment.setPullRefreshEnable(true);
		lv_comment.setXListViewListener(this);
		lv_comment.setOnItemClickListener(this);
		et_comment.setOnEditorActionListener(onEditorActionListener);
		et_comment.addTextChangedListener(new MTextWatcher());
		btn_send.setOnClickListener(this);
		ll_comment_nologon.setOnClickListener(this);
	}

	@Override
	public void destroy() {

	}

	@Override
	public void post() {

	}

	/**
	 * Fetches page pageNum. With isMore true the result is appended; with false it replaces the
	 * list, and an empty result switches to the empty view. Each network callback stops the list's
	 * refresh and load-more spinners.
	 */
	private void loadData(int pageNum, final boolean isMore) {
		// In debug mode four fixed sample comments, stamped with the current time, are appended
		// and no request is made.
		if (m_application.isDebugMode()) {
			ResourceComment comm1 = new ResourceComment("1", "张三", "", "找文章，收藏了！", System.currentTimeMillis());
			ResourceComment comm2 = new ResourceComment("2", "张三2", "", "楼主好人，收藏了！", System.currentTimeMillis());
			ResourceComment comm3 = new ResourceComment("3", "张三3", "", "楼主辛苦了，收藏了！", System.currentTimeMillis());
			ResourceComment comm4 = new ResourceComment("4", "张三4", "", "好，收藏了！", System.currentTimeMillis());
			adapter.add(comm1);
			adapter.add(comm2);
			adapter.add(comm3);
			adapter.add(comm4);
		} else {
			String url = m_application.getApisServerURL() + "/pskb/docs/comments";
			SmartParams params = new SmartParams();
			params.put("resid", resid);
			params.put("pagenum", pageNum);
			params.put("pagesize", DEFAULT_PAGE_SIZE);
			m_smartclient.get(url, params, new SmartCallback<PSKBResourceComments>() {

				@Override
				public void onSuccess(int statusCode, PSKBResourceComments result) {
					// A null or empty response turns off load-more, and shows the empty view unless it
					// answered a load-more.
					if (result == null || result.getData() == null || result.getData().getComments() == null
							|| result.getData().getComments().isEmpty()) {
						if (!isMore) {
							ll_comment_null.setVisibility(View.VISIBLE);
							ll_comment_list.setVisibility(View.GONE);
						}
						lv_comment.stopLoadMore();
						lv_comment.stopRefresh();
						lv_comment.setPullLoadEnable(false);
					} else {
						ll_comment_null.setVisibility(View.GONE);
						ll_comment_list.setVisibility(View.VISIBLE);
						if (!isMore) {
							// Clearing waits until data arrives, so on a reload started by
							// publishing the old list stays visible until the new page is in.
							adapter.clear();
						}
						// currentPageNum advances only here, so a failed or empty response leaves
						// it on the same page for the next try.
						currentPageNum++;
						totalCnt = result.getData().getTotalcnt();
						// Rounds up: a totalCnt of 25 gives 25 / 10 + 1 = 3 pages, while 20 gives
						// exactly 2.
						totalPageNum = totalCnt % DEFAULT_PAGE_SIZE == 0 ? totalCnt / DEFAULT_PAGE_SIZE : totalCnt
								/ DEFAULT_PAGE_SIZE + 1;
						List<PSKBResourceComments.CommItem> comms = result.getData().getComments();
						for (PSKBResourceComments.CommItem comm : comms) {
							PSKBResourceComments.Owner owner = comm.getOwnuser();
							String nickName;
							if (StringUtil.isNullOrEmpty(owner.getNickname())) {
								// An owner with no nickname is shown as "我" when the ID matches
								// getCurrentUserId(), otherwise as "匿名用户".
								if (owner.getUserid() == m_application.getCurrentUserId()) {
									nickName = "我";
								} else {
									nickName = "匿名用户";
								}
							} else {
								nickName = owner.getNickname();
							}
							// The comment id becomes a string for the local ResourceComment model,
							// and the owner's headfile becomes the logo that the adapter passes to
							// getFileURL.
							ResourceComment resComm = new ResourceComment(String.valueOf(comm.getComid()), nickName,
									owner.getHeadfile(), comm.getContent(), comm.getCreatetime());
							adapter.add(resComm);
						}
						adapter.notifyDataSetChanged();
						lv_comment.stopLoadMore();
						lv_comment.stopRefresh();
						lv_comment.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(),
								"yyyy-MM-dd HH:mm:ss"));
						// For example, 20 items loaded of a totalCnt of 25 leaves load-more on; 25
						// of 25 turns it off.
						lv_comment.setPullLoadEnable(adapter.getCount() < totalCnt);
					}
				}

				@Override
				public void onFailure(int statusCode, String message) {
					// A failure only stops the spinners; the list, the page number and the empty
					// view stay as they were.
					lv_comment.stopLoadMore();
					lv_comment.stopRefresh();
					lv_comment.setRefreshTime(DateUtil.formateDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
				}
			}, PSKBResourceComments.class);
		}
	}

	/**
	 * Trims the typed text and rejects it with a toast when nothing is left; otherwise posts it
	 * for resid with isflower set to false.
	 */
	private void proc_publish_comm() {
		String content = et_comment.getText().toString().trim();
		if (StringUtil.isNullOrEmpty(content)) {
			Toast.makeText(ResourceCommentActivity.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String url = m_application.getApisServerURL() + "/pskb/docs/comments";
			SmartParams params = new SmartParams();
			params.put("resid", resid);
			params.put("content", content);
			params.put("isflower", false);
			m_smartclient.post(url, params, new SmartCallback<PSKBResourceCommPubRsp>() {

				@Override
				public void onSuccess(int statusCode, PSKBResourceCommPubRsp result) {
					// The box is cleared and the keyboard hidden before the reload, which resets
					// paging to page 0 so the list, new comment included, is fetched from the
					// start.
					et_comment.setText("");
					imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
					// 重新从第一页加载
					currentPageNum = 0;
					loadData(currentPageNum, false);
				}

				@Override
				public void onFailure(int statusCode, String message) {
					// On failure the typed text is kept, so the user can send it again.
					Toast.makeText(ResourceCommentActivity.this, "评论发表失败", Toast.LENGTH_SHORT).show();
				}
			}, PSKBResourceCommPubRsp.class);
		}
	}

	private class MTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The toast fires only when an edit leaves the length at exactly 140 characters; this
			// watcher does not shorten the text.
			if (s.length() == 140) {
				// 评论文字长度检测，140字内
				Toast.makeText(getApplicationContext(), "已超出最大文字限制140字", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar's left item closes the screen.
		case R.id.main_title_bar_left_txt:
			finish();
			break;
		case R.id.btn_send:
			proc_publish_comm();
			break;
		// Tapping the login prompt opens the login screen and finishes this one, so going back
		// from login does not return to the logged-out view.
		case R.id.ll_comment_nologon:
			startActivity(new Intent(ResourceCommentActivity.this, UserLogonActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onRefresh() {
		// The list is emptied at once, then page 0 is requested in replace mode.
		adapter.clear();
		currentPageNum = 0;
		loadData(currentPageNum, false);
	}

	@Override
	public void onLoadMore() {
		// With currentPageNum 3 and totalPageNum 3 every page has been fetched, so the user is
		// told and load-more is switched off instead of sending a request.
		if (currentPageNum >= totalPageNum) {
			Toast.makeText(ResourceCommentActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
			lv_comment.stopLoadMore();
			lv_comment.setPullLoadEnable(false);
		} else {
			loadData(currentPageNum, true);
		}
	}
}
