/*
 * Shows one special-topic resource: it reads the resource id, title and optional notification id
 * from the launching intent, fetches the topic details, and fills a list whose header holds the
 * banner image, brief and article count, with one row per sub-document. rend relies on the views
 * looked up in find and on the client built in prev. The praise and favorite buttons toggle server
 * records whose ids, kept in flowerId and favoriteId, decide whether the next tap creates or
 * deletes. Share results come back through the platform callbacks and are turned into toasts in
 * handleMessage.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.database.SmartRecord;
import cc.zuv.lang.StringUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.event.EventSelectedUnreadMessageReq;
import com.valvifen.android.common.event.EventShareStatisticsReq;
import com.valvifen.android.common.persist.MyMessage;
import com.valvifen.android.common.response.Result;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ResourceClickHandler;
import com.valvifen.android.resource.adapter.ResourceAdapter;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.ResourceItem;
import com.valvifen.android.resource.response.PSKBResourceCommPubRsp;
import com.valvifen.android.resource.response.PSKBResourceFavorite;
import com.valvifen.android.resource.response.ResourceSpecial;
import com.valvifen.android.resource.util.ShareUtil;
import com.valvifen.android.resource.util.StringUtil;
import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements Handler.Callback so share outcomes sent through UIHandler come back into
 * handleMessage, and PlatformActionListener so the share platforms can report those outcomes to
 * this activity.
 */
public class ResourceSpecialActivity extends UBaseActivity implements Handler.Callback,
		PlatformActionListener, IConfig {

	private static final Logger logger = LoggerFactory
			.getLogger(ResourceSpecialActivity.class);

	private Context context;
	private MyKidApplication m_application;
	private SmartClient m_smartclient;

	/**
	 * Sent as "resid" with every request; it is 0 when the intent lacks it, and share statistics
	 * are posted only when it is non-zero.
	 */
	private int m_resid;
	private String m_title;

	private ListView lv_special;
	private ImageView img_special;
	private TextView tv_special;
	private TextView tv_count;

	private TextView tv_praise;
	private TextView tv_favorite;
	private TextView tv_share;

	private ImageLoader imageLoader;
	private DisplayImageOptions options_special;
	private DisplayImageOptions options_resource;

	/**
	 * Topic details from the last successful load; null until then, which is why the share button
	 * does nothing before loading finishes.
	 */
	private ResourceSpecial.Data data;

	/**
	 * Backs the adapter; loadData only appends to it, so each call adds its sub-documents after
	 * any rows already present.
	 */
	private List<ResourceItem> items;
	private ResourceAdapter m_adapter;

	/**
	 * Maximum number of title characters reused as the share text.
	 */
	private final int DEFAULT_SHARE_LENGTH = 30;
	/**
	 * Notification that opened this screen, or 0 when there is none; a non-zero value makes rend
	 * call openNotify.
	 */
	private long m_notifyid;

	/**
	 * Positions count the list header, so the item is fetched through the parent's adapter rather
	 * than by indexing items; the header row was added without data and yields null, hence the
	 * null check.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Object obj = parent.getItemAtPosition(position);
			if (null != obj) {
				ResourceItem res = (ResourceItem) obj;
				ResourceClickHandler.proc_resource_click(
						ResourceSpecialActivity.this, res);
			}

		}
	};

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		// Share SDK setup happens here so it is ready before proc_share opens the share sheet.
		ShareSDK.initSDK(this);
		init(R.layout.activity_resourcespecial);
		context = this;
		m_application = (MyKidApplication) getApplication();
		m_smartclient = new SmartClient(m_application);
	}

	@Override
	public void find() {
		lv_special = (ListView) findViewById(R.id.lv_special);
		tv_praise = (TextView) findViewById(R.id.tv_praise);
		tv_favorite = (TextView) findViewById(R.id.tv_favorite);
		tv_share = (TextView) findViewById(R.id.tv_share);
	}

	@Override
	public void bind() {
		lv_special.setOnItemClickListener(onItemClickListener);

		tv_praise.setOnClickListener(onClickListener);
		tv_favorite.setOnClickListener(onClickListener);
		tv_share.setOnClickListener(onClickListener);
	}

	@Override
	public void rend() {
		getIntentData();
		// Only screens opened from a notification touch the local message store.
		if (m_notifyid != 0) {
			openNotify();
		}

		imageLoader = ImageLoader.getInstance();

		options_special = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_special_default)
				.showImageForEmptyUri(R.drawable.bg_special_default)
				.showImageOnFail(R.drawable.bg_special_default).cacheInMemory(true)
				.cacheOnDisk(true).build();
		options_resource = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_favorite_null)
				.showImageForEmptyUri(R.drawable.icon_favorite_null)
				.showImageOnFail(R.drawable.icon_favorite_null).cacheInMemory(true)
				.cacheOnDisk(true).build();

		setCenterTitle(m_title);
		setLeftImage(R.drawable.ic_main_title_back, onClickListener);

		// Banner size requested from the file server is derived from the height: a height of 200
		// px gives a width of (int)(200 * 2.5) = 500 px. Both must be set before loadData, whose
		// success callback uses them.
		image_height = getResources().getDimensionPixelSize(
				R.dimen.resource_index_banner_height);
		image_width = (int) (image_height * 2.5);

		// Inflating against a throwaway ListView with attachToRoot false gives the header list
		// layout params without attaching it anywhere.
		View headview = getLayoutInflater().inflate(R.layout.headview_special,
				new ListView(this), false);
		img_special = (ImageView) headview.findViewById(R.id.img_special);
		tv_special = (TextView) headview.findViewById(R.id.tv_special);
		tv_count = (TextView) headview.findViewById(R.id.tv_count);

		// The header is added before setAdapter, which older platform versions require.
		lv_special.addHeaderView(headview);

		items = new ArrayList<ResourceItem>();

		// The adapter holds the same items list that loadData fills and later passes back through
		// setResources.
		m_adapter = new ResourceAdapter(context, m_application, options_resource,
				imageLoader, items, 4, true);
		lv_special.setAdapter(m_adapter);
		loadData();
	}

	@Override
	public void post() {

	}

	@Override
	public void destroy() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.main_title_bar_left_txt:
				finish();
				break;
			case R.id.tv_favorite:
				// Favoriting needs either an app or a third-party login; otherwise the login
				// screen opens and no request is sent.
				if (!m_application.isUserLogined() && !m_application.isThirdLogined()) {
					startActivity(new Intent(context, UserLogonActivity.class));
				} else {
					// A favoriteId of 0 means not favorited, so the tap creates one; any other
					// value is the server id that proc_unfavorite deletes.
					if (favoriteId == 0) {
						proc_favorite();
					} else {
						proc_unfavorite();
					}
				}
				break;
			case R.id.tv_share:
				// nothing to share until the details have loaded
				if (data != null) {
					proc_share();
				}
				break;
			case R.id.tv_praise:
				if (!m_application.isUserLogined() && !m_application.isThirdLogined()) {
					startActivity(new Intent(ResourceSpecialActivity.this,
							UserLogonActivity.class));
				} else {
					// Same rule as favorites: a flowerId of 0 adds a praise, anything else removes
					// that praise.
					if (flowerId == 0) {
						proc_praise();
					} else {
						proc_unpraise();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private int image_width;
	private int image_height;

	private int flowerId;
	private int favoriteId;

	private void getIntentData() {

		Intent intent = getIntent();

		if (null != intent) {
			// Missing extras fall back to 0, and to null for the title.
			m_resid = intent.getIntExtra("WEBVIEW.RESID", 0);
			m_title = intent.getStringExtra("WEBVIEW.TITLE");
			m_notifyid = intent.getLongExtra("WEBVIEW.NOTIFID", 0);
		}
	}

	private void loadData() {

		// In debug mode nothing is requested, so the list stays empty and the header keeps its
		// layout defaults.
		if (m_application.isDebugMode()) {
			logger.info("debug");
		} else {
			String url = m_application.getApisServerURL()
					+ "/pskb/docs/details";
			SmartParams params = new SmartParams();
			params.put("resid", m_resid);
			m_smartclient.get(url, params, new SmartCallback<ResourceSpecial>() {
				@Override
				public void onSuccess(int statusCode, ResourceSpecial result) {
					logger.info("success：" + result);
					// If the response carries no data, nothing on screen changes.
					data = result.getData();
					if (null != data) {
						String iconfile = data.getIconfile();
						String brief = data.getBrief();

						if (StringUtils.NotEmpty(iconfile)) {
							String filepath = m_application.getFileURL(iconfile,
									1, image_width, image_height);
							imageLoader.displayImage(filepath, img_special,
									options_special);
						} else {
							img_special
									.setBackgroundResource(R.drawable.icon_default_hp);
						}
						tv_special.setText(brief);
						// Icon and favoriteId are both seeded from myfavorid, so a non-zero id
						// shows the highlighted icon and makes the next tap delete it.
						setFavoriteIcon(data.getMyfavorid() == 0 ? R.drawable.icon_res_favorite_normal
								: R.drawable.icon_res_favorite_click);
						favoriteId = data.getMyfavorid();
						flowerId = data.getMyflowerid();
						setBottomIcon(tv_praise, flowerId != 0 ? R.drawable.icon_res_praise_click : R.drawable.icon_res_praise_normal);

						List<ResourceSpecial.Data> s_list = data.getSubdocs();
						// With three sub-documents the header reports 3 articles; with none, the
						// count text is left as laid out.
						if (s_list != null && s_list.size() > 0) {
							tv_count.setText("本专题共有" + s_list.size() + "篇文章");

							for (ResourceSpecial.Data m_data : s_list) {
								List<String> allcats = m_data.getAllcats();
								// A sub-document's row shows only its first category, or an empty
								// string when it has none.
								String cat = "";
								if (allcats != null && !allcats.isEmpty()) {
									cat = allcats.get(0);
								}

								ResourceItem item = new ResourceItem(m_data.getResid(), cat, "",
										m_data.getIconfile(), m_data.getTitle(), m_data.getUpdatetime(),
										m_data.getReadcnt(), m_data.getFavorcnt(), m_data.getMyfavorid() != 0,
										m_data.getWeburl(), m_data.getFormat(),m_data.getMyfavorid(),
										m_data.getMyflowerid(), m_data.getContent(), m_data.getShareurl(),
										m_data.getPictures(), m_data.getShowstyle(),
										m_data.getDoctype(),
										m_data.getType(), m_data.getRedirect());

								items.add(item);
							}
						}
						// The adapter is refreshed even when there were no sub-documents.
						m_adapter.setResources(items);
						m_adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFailure(int statusCode, String message) {
					// Load failures are only logged; the screen keeps whatever it showed.
					logger.error("failure : " + statusCode + "," + message);
				}
			}, ResourceSpecial.class, false, true);
		}
	}

	/**
	 * 收藏资源
	 */
	private void proc_favorite() {

		// Posts a new favorite for this resource; the id the server returns is kept so the next
		// tap can delete it.
		String url = m_application.getApisServerURL()
				+ "/pskb/users/favors";

		SmartParams params = new SmartParams();
		params.put("resid", m_resid);

		m_smartclient.post(url, params, new SmartCallback<PSKBResourceFavorite>() {
			@Override
			public void onSuccess(int statusCode, PSKBResourceFavorite result) {
				// The icon changes only after the server confirms, so a failed request leaves the
				// button state unchanged.
				favoriteId = result.getData().getFavorid();
				logger.info("success:"+favoriteId);
				setFavoriteIcon(R.drawable.icon_res_favorite_click);
			}

			@Override
			public void onFailure(int statusCode, String message) {
				logger.info("fail");
				Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
			}

		}, PSKBResourceFavorite.class);
	}

	/**
	 * 取消收藏资源
	 */
	private void proc_unfavorite() {

		// Deletes the favorite by its stored id; favoriteId returns to 0 only on success.
		String url = m_application.getApisServerURL()
				+ "/pskb/users/favors/" + favoriteId;

		m_smartclient.delete(url, new SmartCallback<Result>() {
			@Override
			public void onSuccess(int statusCode, Result result) {
				logger.info("success");
				favoriteId = 0;
				setFavoriteIcon(R.drawable.icon_res_favorite_normal);
			}

			@Override
			public void onFailure(int statusCode, String message) {
				logger.info("fail");
				Toast.makeText(context, "取消收藏失败", Toast.LENGTH_SHORT).show();

			}

		}, Result.class);

	}

	/**
	 * 分享
	 */
	private void proc_share() {
		// Untitled topics use a fixed fallback title. The share text is the title cut to 30
		// characters: a 45-character title keeps its first 30, a 12-character title is used whole.
		String share_title = StringUtil.isNullOrEmpty(data.getTitle()) ? "我的分享"
				: data.getTitle();
		String share_content = StringUtil.isNullOrEmpty(share_title) ? ""
				: share_title.substring(
						0,
						DEFAULT_SHARE_LENGTH > share_title.length() ? share_title
								.length() : DEFAULT_SHARE_LENGTH);

		// Without an icon file a fixed default image address is shared; otherwise the icon's file
		// URL is built.
		String share_img = StringUtil.isNullOrEmpty(data.getIconfile()) ? "http://www.app.example/img/logo.png"
				: m_application.getFileURL(data.getIconfile(), 1);
		String url = StringUtil.isNullOrEmpty(data.getShareurl()) ? "http://www.app.example"
				: data.getShareurl();
		String defaultURL = "http://www.app.example";

		ShareUtil.showShare(this, this, share_title, url, share_content,
				share_img, url, "", "小板凳", defaultURL);

	}

	/**
	 * setCompoundDrawables draws nothing without explicit bounds, so the drawable is sized to its
	 * own minimum size and placed above the text.
	 */
	private void setFavoriteIcon(int imgId) {
		Drawable drawable = getResources().getDrawable(imgId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv_favorite.setCompoundDrawables(null, drawable, null, null);
	}

	/**
	 * A praise is posted as a comment with empty content and isflower set; the returned comment id
	 * becomes flowerId so it can later be deleted.
	 */
	private void proc_praise() {
		logger.info("点赞");
		String url = m_application.getApisServerURL()
				+ "/pskb/docs/comments";

		SmartParams params = new SmartParams();
		params.put("resid", m_resid);
		params.put("content", "");
		params.put("isflower", true);

		m_smartclient.post(url, params, new SmartCallback<PSKBResourceCommPubRsp>() {
			@Override
			public void onSuccess(int statusCode, PSKBResourceCommPubRsp result) {
				flowerId = result.getData().getComid();
				setBottomIcon(tv_praise, R.drawable.icon_res_praise_click);
			}

			@Override
			public void onFailure(int statusCode, String message) {
				Toast.makeText(ResourceSpecialActivity.this, "点赞失败",
						Toast.LENGTH_SHORT).show();
			}

		}, PSKBResourceCommPubRsp.class);

	}

	/**
	 * 取消点赞资源
	 * 
	 */
	private void proc_unpraise() {
		// Removes the praise by deleting the comment stored in flowerId; flowerId is reset to 0
		// only on success.
		String url = m_application.getApisServerURL()
				+ "/pskb/docs/comments/" + flowerId;

		m_smartclient.delete(url, new SmartCallback<Result>() {
			@Override
			public void onSuccess(int statusCode, Result result) {
				logger.info("success");
				flowerId = 0;
				setBottomIcon(tv_praise, R.drawable.icon_res_praise_normal);
			}

			@Override
			public void onFailure(int statusCode, String message) {
				logger.info("fail");
				Toast.makeText(ResourceSpecialActivity.this, "取消点赞失败",
						Toast.LENGTH_SHORT).show();

			}

		}, Result.class);
	}

	/**
	 * Same drawable handling as setFavoriteIcon, but for any bottom TextView.
	 */
	private void setBottomIcon(TextView tv_bottom, int imgId) {
		Drawable drawable = getResources().getDrawable(imgId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv_bottom.setCompoundDrawables(null, drawable, null, null);
	}

	/**
	 * Each share callback wraps its outcome in a Message, with arg1 as the outcome code and arg2
	 * as the platform action, and hands it to UIHandler so the toast is shown from handleMessage.
	 */
	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1110;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform palt, int action) {
		Message msg = new Message();
		msg.arg1 = 1112;
		msg.arg2 = action;
		msg.obj = palt;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform palt, int action, Throwable t) {
		// Errors are logged with their stack trace before being forwarded like the other outcomes.
		logger.error(t.getMessage(),t);
		Message msg = new Message();
		msg.arg1 = 1111;
		msg.arg2 = action;
		msg.obj = palt;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// arg1 holds the code set by onComplete, onError or onCancel; any other value does
		// nothing.
		switch (msg.arg1) {
		case 1110: { // 成功
			Toast.makeText(this, "分享完成", Toast.LENGTH_SHORT).show();
			
			// Only successful shares of a known resource post a share statistics event.
			if(m_resid!=0){
				EventBus.getDefault().post(new EventShareStatisticsReq(2,m_resid));
			}
			
		}
			break;
		case 1111: { // 失败
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
		}
			break;
		case 1112: { // 取消
			Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
		}
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Finds the stored message whose notifyid matches, using only the first result, and marks it
	 * read if it is not already. The unread-message event is posted whenever a matching message
	 * exists, whether or not it was already read; with no match, nothing is posted.
	 */
	private void openNotify() {

		SmartRecord smartRecord = m_application.getDbHelper();

		List<MyMessage> list = smartRecord.findAllByWhere(MyMessage.class, "notifyid = '"+ m_notifyid +"'");

		if (null != list && !list.isEmpty()) {
			MyMessage mmsg = list.get(0);
			if (null != mmsg) {
				if(!mmsg.isRead()){
					mmsg.setRead(true);
					smartRecord.update(mmsg);
				}
				
				EventBus.getDefault().post(new EventSelectedUnreadMessageReq());
			}
		}
	}
}
