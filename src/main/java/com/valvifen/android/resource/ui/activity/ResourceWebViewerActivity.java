/*
 * Displays either a server resource or a plain URL in an embedded XWalkView, with a title bar and
 * an optional bottom bar for praise, favorite, download, comment and share. prev reads the intent
 * extras and services, find and bind wire the views, and rend either fetches the resource details
 * or loads the URL directly. With a resource id, the details callback sets the praise and favorite
 * ids, loads the resource's web URL and checks the local cache table so the download button
 * reflects it. Share callbacks and the background download thread report to handleMessage through
 * UIHandler, keyed by the message's arg1 code. Page scripts call back through the webkit_ext
 * object to set or run sharing, request login and open an image browser.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.database.SmartRecord;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.event.EventSelectedUnreadMessageReq;
import com.valvifen.android.common.event.EventShareStatisticsReq;
import com.valvifen.android.common.persist.MyMessage;
import com.valvifen.android.common.persist.ResourceCache;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.common.response.Result;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.ResourceItem;
import com.valvifen.android.resource.response.PSKBResourceCommPubRsp;
import com.valvifen.android.resource.response.PSKBResourceFavorite;
import com.valvifen.android.resource.response.PSKBResourceItem;
import com.valvifen.android.common.ui.utility.DeviceInfo;
import com.valvifen.android.resource.util.HtmlParserUtil;
import com.valvifen.android.resource.util.ShareUtil;
import com.valvifen.android.resource.util.StringUtil;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkCookieManager;

/**
 * 资源浏览页面
 */
public class ResourceWebViewerActivity extends UBaseActivity implements Handler.Callback,
		View.OnClickListener, PlatformActionListener,IConfig {

	/**
	 * 日志
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(ResourceWebViewerActivity.class);
	/**
	 * 文本类型，取值normal
	 */
	public static final String DOC_FORMATE_TXT = "normal";
	/**
	 * 富文本类型，取值html
	 */
	public static final String DOC_FORMATE_HTML = "html";
	/**
	 * 网页地址，取值weburl
	 */
	public static final String DOC_FORMATE_WEBURL = "weburl";

	/**
	 * WebView
	 */
	private XWalkView m_webview;
	/**
	 * 底部功能
	 */
	private LinearLayout bottom_func;
	/**
	 * 点赞
	 */
	private TextView tv_bottom_praise;
	/**
	 * 收藏
	 */
	private TextView tv_bottom_favorite;
	/**
	 * 下载
	 */
	private TextView tv_bottom_download;
	/**
	 * 分享
	 */
	private TextView tv_bottom_share;
	/**
	 * 关闭
	 */
	private TextView tv_close;
	/**
	 * 顶部共享
	 */
	private TextView tv_right;

	/**
	 * 资源在服务器的ID
	 */
	private int m_resid;
	/**
	 * 点赞ID
	 */
	private int flowerId;
	/**
	 * 收藏ID
	 */
	private int favoriteId;
	/**
	 * 缓存ID
	 */
	private int m_cacheId;
	/**
	 * 资源地址
	 */
	private String m_url;
	/**
	 * 资源标题
	 */
	private String m_title;
	/**
	 * 普通分享标题
	 */
	private String m_share_title;
	/**
	 * 普通分享内容
	 */
	private String m_share_content;
	/**
	 * 普通分享URL
	 */
	private String m_share_url;
	/**
	 * 分享图片URL
	 */
	private String m_share_imgurl;
	/**
	 * 静默推送消息ID
	 */
	private long m_notifyid;
	/**
	 * 是否显示底部功能
	 */
	private boolean m_is_show_bottom;
	/**
	 * 是否显示进度对话框
	 */
	private boolean m_is_show_loading;

	/**
	 * 资源
	 */
	private ResourceItem m_res;
	/**
	 * 资源缓存
	 */
	private ResourceCache m_cache;
	/**
	 * 弹窗
	 */
	private ProgressDialog pb_dialog;
	/**
	 * 进度
	 */
	private ProgressBar pb_bar;

	/**
	 * 默认分享字符串长度
	 */
	private final int DEFAULT_SHARE_LENGTH = 30;

	/**
	 * 应用服务对象
	 */
	private MyKidApplication m_application;
	/**
	 * 当前登录对象
	 */
	private User m_user;
	/**
	 * 智能HttpClient
	 */
	private SmartClient m_smartclient;
	/**
	 * 智能存储
	 */
	private SmartRecord m_smartrecord;
	/**
	 * 是否正在下载
	 */
	private boolean m_isDownloading = false;
	/**
	 * 上传值
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * 登录成功处理
	 */
	private static final int WEBVIEW_LOGON = 2;

	/**
	 * 文件选择器
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;
	
	/**
	 * Set to true by the load-error and SSL-error callbacks and reset at each load start;
	 * proc_back reads it so that after a failed load the back action closes the screen instead of
	 * stepping back through history.
	 */
	private boolean isError = false;

	/**
	 * Handles two request codes. A file-chooser result answers the upload callback stored by
	 * openFileChooser. A successful login pushes the current token and user id into the page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			// Returns early when no upload is pending, for example when the callback was already
			// answered.
			if (null == mUploadMessage){
				return;
			}
			// A cancelled pick or a result without data is passed on as null rather than being
			// dropped, so the page's pending upload always gets an answer.
			Uri result = data == null || resultCode != RESULT_OK ? null : data
					.getData();
			mUploadMessage.onReceiveValue(result);
			// Cleared so that each stored callback is answered once; another result with this code
			// then stops at the null check above.
			mUploadMessage = null;
		} else if (requestCode == WEBVIEW_LOGON) {
			// the login info is handed only to a page of the app's own server
			String host = Uri.parse(String.valueOf(m_webview.getUrl())).getHost();
			// String.valueOf turns a missing page URL into the text "null", which has no host, so
			// that case is skipped like any foreign host.
			if (resultCode == RESULT_OK && host != null && host.equals(Uri.parse(m_application.getApisServerURL()).getHost())) {
				MyKidApplication m_application = (MyKidApplication) getApplication();
				m_user = m_application.getCurrentUser();
				String token = m_user.getUserToken();
				long userid = m_user.getUserId();
				// The values are spliced into a javascript: URL as quoted string arguments; for
				// example, token abc and user id 7 give JsNoticeLoginInfo('abc','7').
				m_webview.load("javascript:JsNoticeLoginInfo('" + token + "','"
						+ userid + "')", null);
			}
		}
	}
	
	/**
	 * Starts analytics page tracking and resumes the web view's timers; onPause undoes both.
	 */
	@Override
	public void onResume() {
		super.onResume();
		/**
		 * 友盟
		 */
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);

		// m_webview is null after destroy, so it is checked before use.
		if (m_webview != null){
			m_webview.resumeTimers();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		/**
		 * 友盟
		 */
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
		
		if (m_webview != null){
			// Pausing timers stops page scripts' timers while the screen is in the background;
			// onResume restarts them.
			m_webview.pauseTimers();
		}
	}

	/**
	 * Reads the launch extras and obtains the application-wide services that the later stages use.
	 */
	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		// 分享
		ShareSDK.initSDK(this);
		// requestWindowFeature is only accepted before a content view exists, so it runs ahead of
		// init.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		init(R.layout.activity_webview);
		Intent it = getIntent();
		if (it != null) {
			// Missing extras fall back to 0, false or null. A resid of 0 makes rend load m_url
			// directly, and a notifyid of 0 skips openNotify.
			m_resid = it.getIntExtra("WEBVIEW.RESID", 0);
			m_title = it.getStringExtra("WEBVIEW.TITLE");
			m_url = it.getStringExtra("WEBVIEW.URL");
			m_is_show_bottom = it.getBooleanExtra("WEBVIEW.BOTTOM.SHOW", false);
			m_is_show_loading = it.getBooleanExtra("WEBVIEW.LOADING.SHOW", false);
			//静默
			m_notifyid = it.getLongExtra("WEBVIEW.NOTIFID", 0);
		}

		// Supplies the current user, the API and file URL builders, the cache path and the
		// database helper used by the network and cache code below.
		m_application = (MyKidApplication) getApplication();
		m_user = m_application.getCurrentUser();
		// 智能HTTPCLIENT
		m_smartclient = new SmartClient(m_application);
		m_smartrecord = m_application.getDbHelper();
	}

	/**
	 * Clears the web view's cache, destroys it and nulls the field that onResume, onPause and the
	 * details callback check. Cookies are removed only when a view existed.
	 */
	@Override
	public void destroy() {
		logger.info("destroy");
		if (m_webview != null) {
			// 清缓存
			m_webview.clearCache(true);
			// 销毁并置空
			m_webview.onDestroy();
			m_webview = null;
			//清cookie
			cleanCookie();
		}
	}
	/**
	 * 清cookie
	 */
	private void cleanCookie(){
		XWalkCookieManager cookieManager = new XWalkCookieManager();
		cookieManager.removeAllCookie();
	}

	@Override
	public void find() {
		// Looks up the views and creates the loading dialog, the JavaScript bridge and the web
		// clients. These must exist before rend starts loading.
		bottom_func = (LinearLayout) findViewById(R.id.bottom_func);
		tv_bottom_praise = (TextView) findViewById(R.id.tv_praise);
		tv_bottom_favorite = (TextView) findViewById(R.id.tv_favorite);
		tv_bottom_download = (TextView) findViewById(R.id.tv_download);
		tv_bottom_share = (TextView) findViewById(R.id.tv_share);
		tv_close = (TextView) findViewById(R.id.main_title_bar_left_close);
		tv_right = (TextView) findViewById(R.id.main_title_bar_right_txt);
		/**
		 * 弹窗
		 */
		pb_dialog = new ProgressDialog(this);
		pb_dialog.setMessage("正在加载网页......");
		pb_dialog.setCanceledOnTouchOutside(false);
		// The dialog cannot be cancelled by the user; only the load-stopped and load-error
		// callbacks dismiss it.
		pb_dialog.setCancelable(false);
		/**
		 * 页面加载进度
		 */
		pb_bar = (ProgressBar) findViewById(R.id.pb);
		
		m_webview = (XWalkView) this.findViewById(R.id.wv_browser);
		// Registered here, before rend issues any load, so every page can reach MyJSInterfaceImpl
		// as webkit_ext.
		m_webview.addJavascriptInterface(new MyJSInterfaceImpl(), "webkit_ext");
		// 设置资源为客户端(注意事项控制事件)
		m_webview.setResourceClient(new MyResourceClient(m_webview));
        // The resource client tracks errors, title, back-button state and progress; the UI client
        // shows or hides the loading indicators and handles file picking.
        m_webview.setUIClient(new UIClient(m_webview));
	}

	@Override
	public void bind() {
		// The back control is wired in rend through setLeftImage. The comment button has no field,
		// so it is looked up directly.
		tv_close.setOnClickListener(this);
		tv_bottom_praise.setOnClickListener(this);
		tv_bottom_favorite.setOnClickListener(this);
		tv_bottom_download.setOnClickListener(this);
		tv_bottom_share.setOnClickListener(this);
		findViewById(R.id.tv_comment).setOnClickListener(this);
	}

	/**
	 * The bottom bar's visibility comes from the launch extra. Any push message is marked read
	 * before the content is loaded.
	 */
	@Override
	public void rend() {
		showTitleBar(true);
		setCenterTitle(m_title);
		setLeftImage(R.drawable.ic_main_title_back, this);
		tv_right.setVisibility(View.GONE);
		bottom_func.setVisibility(m_is_show_bottom ? View.VISIBLE : View.GONE);
		if ( m_notifyid != 0 ){
			openNotify();
		}
		/**
		 * 有资源ID时先获取资源详情，否则直接加载地址
		 */
		if ( m_resid != 0 ){
			// Asynchronous: the page load happens later, inside getResDetail's success callback.
			getResDetail();
		} else {
			// With neither a resource id nor a URL, nothing is loaded and the view stays blank.
			if ( !StringUtil.isNullOrEmpty(m_url)){
				// Appends the app version as a query parameter. For example, /p becomes
				// /p?XbdPskbVer=v and /p?a=1 becomes /p?a=1&XbdPskbVer=v.
				if (m_url.contains("?")) {
					m_url += "&XbdPskbVer="+DeviceInfo.getAppVersion(this);
				} else {
					m_url += "?XbdPskbVer="+DeviceInfo.getAppVersion(this);
				}
				logger.info("url=" + m_url);
				m_webview.load(m_url, null);
			}
		}

		
	}

	@Override
	public void post() {
	}

	/**
	 * 分享资源
	 */
	private void proc_share_resource() {
		// m_res is set only by a successful details response, so before that, or when no resource
		// id was given, only a toast is shown.
		if (m_res == null) {
			Toast.makeText(this, "分享的资源不存在", Toast.LENGTH_SHORT).show();
		} else {
			String title = StringUtil.isNullOrEmpty(m_res.getTitle()) ? "我的分享"
					: m_res.getTitle();
			// The share text is the title cut to DEFAULT_SHARE_LENGTH characters: a 45-character
			// title yields its first 30, and a 12-character title is used whole. The fallback
			// above means title is never empty here.
			String content = StringUtil.isNullOrEmpty(title) ? "" : title
					.substring(0,
							DEFAULT_SHARE_LENGTH > title.length() ? title
									.length() : DEFAULT_SHARE_LENGTH);
			String imgurl = StringUtil.isNullOrEmpty(m_res.getImgUrl()) ? "http://www.app.example/img/logo.png" : m_application.getFileURL(
					m_res.getImgUrl(), 1);
			// The same URL is passed both as the share link and as the site URL argument.
			String url = StringUtil.isNullOrEmpty(m_res.getShareUrl()) ? "http://www.app.example" :m_res.getShareUrl();
			ShareUtil.showShare(ResourceWebViewerActivity.this, this, title, url,
					content, imgurl, url, "","示例应用","http://www.app.example");
		}
	}

	/**
	 * 分享
	 */
	private void proc_share() {
		// Uses the values the page last supplied through set_share; if the page never called it,
		// they are all null.
		logger.info("分享");
		ShareUtil.showShare(ResourceWebViewerActivity.this, this, m_share_title,
				m_share_url, m_share_content, m_share_imgurl, m_share_url, "","示例应用","http://www.app.example");
	}

	/**
	 * 点赞
	 */
	private void proc_praise() {
		// Sends a comment with empty content and isflower set. The returned comment id becomes
		// flowerId, which makes the next tap call proc_unpraise and forms its delete URL.
		logger.info("点赞");
		// 执行
		String apiurl = m_application.getApisServerURL()
				+ "/pskb/docs/comments";
		// 加入参数
		SmartParams params = new SmartParams();
		params.put("resid", m_resid);
		params.put("content", "");
		params.put("isflower", true);
		// 执行
		m_smartclient.post(apiurl, params,
				new SmartCallback<PSKBResourceCommPubRsp>() {

					@Override
					public void onSuccess(int statusCode,
							PSKBResourceCommPubRsp result) {
						// 点赞号
						flowerId = result.getData().getComid();
						// 切换图片
						setBottomIcon(tv_bottom_praise,
								R.drawable.icon_res_praise_click);
					}

					@Override
					public void onFailure(int statusCode, String message) {
						// On failure flowerId stays 0 and the icon is unchanged, so the next tap
						// tries to praise again.
						Toast.makeText(ResourceWebViewerActivity.this, "点赞失败",
								Toast.LENGTH_SHORT).show();
					}
				}, PSKBResourceCommPubRsp.class);
	}

	/**
	 * 取消点赞
	 */
	private void proc_unpraise() {
		// 执行
		String apiurl = m_application.getApisServerURL()
				+ "/pskb/docs/comments/" + flowerId;
		// Deletes the comment whose id was stored by proc_praise or read from the details
		// response.
		m_smartclient.delete(apiurl, new SmartCallback<Result>() {

			@Override
			public void onSuccess(int statusCode, Result result) {
				logger.info("success");
				// Resetting to 0 makes the next tap in onClick praise again. On failure the id and
				// icon are kept.
				flowerId = 0;
				// 切换图片
				setBottomIcon(tv_bottom_praise,
						R.drawable.icon_res_praise_normal);

			}

			@Override
			public void onFailure(int statusCode, String message) {
				logger.info("fail");
				Toast.makeText(ResourceWebViewerActivity.this, "取消点赞失败",
						Toast.LENGTH_SHORT).show();

			}
		}, Result.class);

	}

	/**
	 * 下载资源
	 */
	private void proc_resource_download() {
		/**
		 * 如果已经下载，就不再下载
		 */
		if (m_cache != null) {
			// m_cache is non-null only when getResDetail found a current local copy or an earlier
			// download finished. Otherwise a worker thread saves the page and reports the result
			// through UIHandler.
			Toast.makeText(this, "资源已经下载", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "资源开始下载", Toast.LENGTH_SHORT).show();
			// Set before the thread starts so that onClick refuses a second download.
			// handleMessage clears it on either outcome code.
			m_isDownloading = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message mess = new Message();
					try {
						logger.error("缓存资源");
						// Saves the page at m_url, which carries the version parameter, into the
						// resource cache directory and returns the saved path; an empty result
						// counts as failure.
						String urlPath = HtmlParserUtil.save(
								m_url,
								m_application.getResourceCachePath() + "/");
						logger.info(urlPath);
						// A database record is written only when there is a saved path and a
						// resource id. Pages opened by plain URL always end with the failure code.
						if ( !StringUtil.isNullOrEmpty(urlPath) && m_resid != 0){
							//添加数据库记录
							if ( m_cacheId != 0 ){
								// m_cacheId is non-zero when getResDetail found an outdated cache
								// row. Passing it keeps that row's id; otherwise the constructor
								// without an id is used.
								m_cache = new ResourceCache(m_cacheId, m_resid, m_user.getUserId(), m_res.getTime(), m_res.getTitle(), m_res.getTopLevel(),
										new ArrayList<String>(), urlPath);
							} else {
								m_cache = new ResourceCache(m_resid, m_user.getUserId(), m_res.getTime(), m_res.getTitle(), m_res.getTopLevel(),
										new ArrayList<String>(), urlPath);
							}
							logger.debug("cache="+m_cache);
							m_application.getDbHelper().save(m_cache);
							
							// The code is matched in handleMessage on the main thread, which
							// updates the download button and clears m_isDownloading.
							mess.arg1 = 1113;
							// 通知主线程成功
							UIHandler.sendMessage(mess,
									ResourceWebViewerActivity.this);
						} else {
							mess.arg1 = 1120;
							// 通知主线程失败
							UIHandler.sendMessage(mess,
									ResourceWebViewerActivity.this);
						}
					} catch (Exception e) {
						// Any exception, including a failed save or database write, is reported
						// with the same failure code as an empty path.
						logger.error(e.getMessage(), e);
						mess.arg1 = 1120;
						// 通知主线程失败
						UIHandler.sendMessage(mess,
								ResourceWebViewerActivity.this);
					}
				}
			}).start();
		}
	}

	/**
	 * 处理返回
	 */
	private void proc_back() {

		// After a load error the screen closes even if there is history. Otherwise the view goes
		// back one page and the close button is shown so the user can still leave directly.
		XWalkNavigationHistory currentList = m_webview.getNavigationHistory();
		if (!isError && currentList.canGoBack()) {
			tv_close.setVisibility(View.VISIBLE);
			currentList.navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
		}  else {
			tv_close.setVisibility(View.GONE);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 左键返回
		case R.id.main_title_bar_left_txt:
			proc_back();
			break;
		// 左键退出
		case R.id.main_title_bar_left_close:
			finish();
			break;
		// 右键分享
		case R.id.main_title_bar_right_txt:
			proc_share();
			break;
		// 收藏-按钮
		case R.id.tv_favorite:
			// Favorite, praise and download all require a user or third-party login. Without one,
			// the login screen opens and the tap does nothing else, so the user must tap again
			// after logging in.
			if (!m_application.isUserLogined()
					&& !m_application.isThirdLogined()) {
				Intent intent = new Intent(this, UserLogonActivity.class);
				startActivity(intent);
			} else {
				// A favoriteId of 0 means the resource is not a favorite; any other value is the
				// server id that proc_unfavorite deletes.
				if (favoriteId == 0) {
					proc_favorite();
				} else {
					proc_unfavorite();
				}
			}
			break;
		// 分享-按钮
		case R.id.tv_share:
			proc_share_resource();
			break;
		case R.id.tv_comment:
			// The resource id is sent as a long extra named resid.
			startActivity(new Intent(this, ResourceCommentActivity.class).putExtra("resid", (long) m_resid));
			break;
		// 点赞-按钮
		case R.id.tv_praise:
			if (!m_application.isUserLogined()
					&& !m_application.isThirdLogined()) {
				Intent intent = new Intent(this, UserLogonActivity.class);
				startActivity(intent);
			} else {
				if (flowerId == 0) {
					proc_praise();
				} else {
					proc_unpraise();
				}
			}
			break;
		// 下载-按钮
		case R.id.tv_download:
			if (!m_application.isUserLogined()
					&& !m_application.isThirdLogined()) {
				Intent intent = new Intent(this, UserLogonActivity.class);
				startActivity(intent);
			} else {
				// m_isDownloading stays true until handleMessage receives a download result, so
				// repeated taps only show a toast.
				if (m_isDownloading) {
					Toast.makeText(this, "正在下载资源,请稍后", Toast.LENGTH_SHORT).show();
				} else {
					proc_resource_download();
				}
			}
			break;
		}

	}

	/**
	 * Fetches the resource details. On success it builds m_res, sets the praise and favorite state
	 * and icons, loads the versioned web URL and decides the download button from the local cache.
	 * On failure it only logs.
	 */
	private void getResDetail() {
		String apiurl = m_application.getApisServerURL() + "/pskb/docs/details";
		// 加入参数
		SmartParams params = new SmartParams();
		params.put("resid", m_resid);
		m_smartclient.get(apiurl, params, new SmartCallback<PSKBResourceItem>() {

			@Override
			public void onSuccess(int statusCode, PSKBResourceItem result) {
				if (result != null && result.getData() != null) {
					PSKBResourceItem.Data data = result.getData();
					// 栏目关系
					List<String> allcats = data.getAllcats();
					String topLevel = "";
					StringBuffer myCats = new StringBuffer();
					// The first category becomes topLevel and the rest are joined with a trailing
					// bar. For example, [A, B, C] gives topLevel A and B|C|, while [A] gives A and
					// an empty string.
					if (allcats != null && !allcats.isEmpty()) {
						for (int index = 0; index < allcats.size(); index++) {
							if (index == 0) {
								topLevel = allcats.get(0);
							} else {
								myCats.append(allcats.get(index) + "|");
							}
						}
					}
					// 资源封面
					String imgUrl = data.getIconfile();
					// 包装
					m_res = new ResourceItem(data.getResid(), topLevel,
							myCats.toString().substring(0, myCats.length()),
							imgUrl, data.getTitle(), data.getUpdatetime(),
							data.getReadcnt(), data.getFavorcnt(),
							data.getMyfavorid() != 0, data.getWeburl(),
							data.getFormat(), data.getMyfavorid(),
							data.getMyflowerid(), data.getContent(),
							data.getShareurl(), data.getPictures(),
							data.getShowstyle(), data.getDoctype(),
							data.getType(), data.getRedirect());
					// 点赞和收藏
					favoriteId = m_res.getFavoriteId();
					// Loaded from the response so that the first tap on each button toggles in the
					// right direction.
					flowerId = m_res.getFlowerId();
					// 处理
					setBottomIcon(tv_bottom_favorite,
							m_res.isFavorite() ? R.drawable.icon_res_favorite_click
									: R.drawable.icon_res_favorite_normal);
					setBottomIcon(tv_bottom_praise, flowerId != 0 ? R.drawable.icon_res_praise_click : R.drawable.icon_res_praise_normal);
					// 加载
					if (m_webview != null) {
						String resUrl = m_res.getWebUrl();
						//加上版本信息
						if (resUrl.contains("?")) {
							resUrl += "&XbdPskbVer="+DeviceInfo.getAppVersion(ResourceWebViewerActivity.this);
						} else {
							resUrl += "?XbdPskbVer="+DeviceInfo.getAppVersion(ResourceWebViewerActivity.this);
						}
						logger.info("url=" + resUrl);
						// m_url is replaced by the versioned resource URL, which is the one a
						// later download saves.
						m_url = resUrl;
						m_webview.load(resUrl, null);
					}
					// 是否已经下载
					int downloadIcon = R.drawable.icon_res_download_normal;
					// The cache is checked only when the bottom bar is shown and someone is logged
					// in; otherwise the download icon keeps its layout default.
					if (m_is_show_bottom &&(m_application.isUserLogined()
							|| m_application.isThirdLogined())) {
						List<ResourceCache> caches = m_smartrecord.findAllByWhere(ResourceCache.class, "resid="
								+ m_resid + " and "  + "userId="+m_user.getUserId());

						if(caches == null || caches.isEmpty()) {
							downloadIcon = R.drawable.icon_res_download_normal;
							tv_bottom_download.setText(R.string.resource_download);
	
						} else {
							m_cache = caches.get(0);
							m_cacheId = m_cache.getId();
							String filePath = m_application.getResourceCachePath()
									+ "/" + m_cache.getLocalPath();
							logger.info(filePath);
							// The copy is reused only if its update time and resource id match and
							// the file still exists. Otherwise m_cache is cleared so a download is
							// allowed, the label switches to the update text, and m_cacheId keeps
							// the old row's id for the new record.
							if (m_cache.getUpdateTime() == m_res.getTime()
									&& m_cache.getResId() == m_resid
									&& new File(filePath).exists()) {
								downloadIcon = R.drawable.icon_res_download_click;
								tv_bottom_download.setText(R.string.resource_download);
							} else {
								m_cache = null;
								downloadIcon = R.drawable.icon_res_download_click;
								tv_bottom_download.setText(R.string.resource_update);
							}
						}
	
						setBottomIcon(tv_bottom_download,downloadIcon);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String message) {
				logger.info(message);
			}
		}, PSKBResourceItem.class,false,true);
	}

	/**
	 * 处理底部功能
	 * 
	 * @param tv_bottom
	 * @param imgId
	 */
	private void setBottomIcon(TextView tv_bottom, int imgId) {
		// setCompoundDrawables draws with the drawable's own bounds, so these are set to the
		// minimum size first; without bounds the icon would not appear.
		Drawable drawableTop = getResources().getDrawable(imgId);
		// 调整图片大小，必须的哦
		drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(),
				drawableTop.getMinimumHeight());
		// 图像显示在文字上方
		tv_bottom.setCompoundDrawables(null, drawableTop, null, null);
	}

	/**
	 * 收藏
	 */
	private void proc_favorite() {
		// Adds a favorite. The returned favorite id is stored in favoriteId, which switches the
		// next tap to proc_unfavorite and forms its delete URL.
		String apiurl = m_application.getApisServerURL() + "/pskb/users/favors";
		SmartParams params = new SmartParams();
		params.put("resid", m_resid);

		m_smartclient.post(apiurl, params,
				new SmartCallback<PSKBResourceFavorite>() {

					@Override
					public void onSuccess(int statusCode,
							PSKBResourceFavorite result) {
						favoriteId = result.getData().getFavorid();
						logger.info("success:" + favoriteId);
						setBottomIcon(tv_bottom_favorite,
								R.drawable.icon_res_favorite_click);

					}

					@Override
					public void onFailure(int statusCode, String message) {
						logger.info("fail");
						Toast.makeText(ResourceWebViewerActivity.this, "收藏失败",
								Toast.LENGTH_SHORT).show();
					}
				}, PSKBResourceFavorite.class);
	}

	/**
	 * 取消收藏
	 */
	private void proc_unfavorite() {
		// Deletes the favorite by its stored id. On success the id resets to 0; on failure the id
		// and icon are kept.
		String apiurl = m_application.getApisServerURL()
				+ "/pskb/users/favors/" + favoriteId;
		m_smartclient.delete(apiurl, new SmartCallback<Result>() {

			@Override
			public void onSuccess(int statusCode, Result result) {
				logger.info("success");
				favoriteId = 0;
				setBottomIcon(tv_bottom_favorite,
						R.drawable.icon_res_favorite_normal);

			}

			@Override
			public void onFailure(int statusCode, String message) {
				logger.info("fail");
				Toast.makeText(ResourceWebViewerActivity.this, "取消收藏失败",
						Toast.LENGTH_SHORT).show();

			}

		}, Result.class);
	}

	/**
	 * The share callbacks only package the platform, the action and an outcome code into a
	 * Message. UIHandler passes it to handleMessage, where toasts and page calls are made instead
	 * of inside the callback.
	 */
	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		// 返回回调
		Message mess = new Message();
		mess.arg1 = 1110;
		mess.arg2 = action;
		mess.obj = plat;
		// 通知主线程成功
		UIHandler.sendMessage(mess, this);

	}

	@Override
	public void onCancel(Platform palt, int action) {
		// 返回回调
		Message mess = new Message();
		mess.arg1 = 1112;
		mess.arg2 = action;
		mess.obj = palt;
		// 通知主线程取消
		UIHandler.sendMessage(mess, this);
	}

	@Override
	public void onError(Platform palt, int action, Throwable t) {
		logger.error(t.getMessage(), t);
		// 错误
		Message mess = new Message();
		mess.arg1 = 1111;
		mess.arg2 = action;
		mess.obj = palt;
		// 通知主线程失败
		UIHandler.sendMessage(mess, this);
	}

	/**
	 * Dispatches on arg1: 1110, 1111 and 1112 come from the share callbacks, and 1113 and 1120
	 * come from the download thread. Unknown codes are ignored, and false is always returned.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		// 分享成功
		case 1110:
			// 变成分享成功
			m_webview.load(String.format("javascript:JsNoticeShareStatus(true)"), null);
			// 如果是非普通分享，所以需要统计次数
			if (m_resid != 0) {
				// Share counts are reported only for a server resource. The page is told the
				// outcome through JsNoticeShareStatus for both success and failure, but not for a
				// cancel.
				EventBus.getDefault().post(
						new EventShareStatisticsReq(
								2,
								m_resid));
			}
			break;
		// 分享失败
		case 1111:
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
			m_webview.load(String.format("javascript:JsNoticeShareStatus(false)"), null);
			break;
		// 分享取消
		case 1112:
			Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
			break;
		case 1113:
			// 下载状态
			Toast.makeText(this, "资源下载成功", Toast.LENGTH_SHORT).show();
			m_isDownloading = false;
			// Restores the normal download label, which getResDetail may have changed to the
			// update text.
			tv_bottom_download.setText(R.string.resource_download);
			setBottomIcon(tv_bottom_download,
					R.drawable.icon_res_download_click);
			break;
		case 1120:
			// 下载失败
			Toast.makeText(this, "资源下载失败", Toast.LENGTH_SHORT).show();
			// On failure m_cache stays null, so the user can start the download again.
			m_isDownloading = false;
			setBottomIcon(tv_bottom_download,
					R.drawable.icon_res_download_normal);
			break;
		}
		return false;
	}
	
	/**
	 * 处理静默推送
	 */
	private void openNotify(){
		// Looks up the stored message with this notify id and marks the first match as read,
		// writing only if it was unread. The unread-selection event is posted whenever a row is
		// found, even one that was already read.
		SmartRecord smartrecord = m_application.getDbHelper();
		// 按静默ID查找最新一条
		List<MyMessage> msgs = smartrecord.findAllByWhere(MyMessage.class,
				"notifyid = '" + m_notifyid + "'");
		if ( msgs != null && !msgs.isEmpty() ){
			MyMessage mmsg = msgs.get(0);
			if ( mmsg != null ){
				// 未读
				if (!mmsg.isRead()) {
					// 已让用看到
					mmsg.setRead(true);
					// 更新状态
					smartrecord.update(mmsg);
				}
				EventBus.getDefault().post(
						new EventSelectedUnreadMessageReq());
			}
		}
	}

	/**
	 * 资源客户端
	 */
	private class MyResourceClient extends XWalkResourceClient {

		/**
		 * 构造
		 * 
		 * @param view
		 */
		public MyResourceClient(XWalkView view) {
			super(view);
		}
		
		/**
		 * Reset at every load start so that a previous page's error no longer affects proc_back.
		 */
		@Override
		public void onLoadStarted(XWalkView view, String url) {
			isError = false;
		}

		@Override
		public void onLoadFinished(XWalkView view, String url) {
			String title = view.getTitle();
			// Empty titles and about:blank keep the current title-bar text, which was first set
			// from the intent.
			if (!StringUtil.isNullOrEmpty(title)
					&& !"about:blank".equals(title)) {
				setCenterTitle(title);
			}
			// The close button is shown only when there is history to go back through, matching
			// what proc_back does.
			if ( view.getNavigationHistory().canGoBack() ){
				tv_close.setVisibility(View.VISIBLE);
			} else {
				tv_close.setVisibility(View.GONE);
			}
		}

		@Override
		public void onProgressChanged(XWalkView view, int progressInPercent) {
			// At 100 the bar is hidden instead of set; onPageLoadStarted makes it visible again
			// for the next load.
			if (progressInPercent == 100) {
				pb_bar.setVisibility(View.GONE);
			} else {
				pb_bar.setProgress(progressInPercent);
			}
		}

		@Override
		public void onReceivedLoadError(XWalkView view, int errorCode,
				String description, String failingUrl) {
			logger.info("onReceivedLoadError");
			// The error only hides the indicators and records the flag; no error page or message
			// is shown.
			isError = true;
			if (pb_bar != null) {
				pb_bar.setVisibility(View.GONE);
			}
			if (pb_dialog != null && pb_dialog.isShowing()) {
				pb_dialog.dismiss();
			}

		}

		@Override
		public void onReceivedSslError(XWalkView view,
				ValueCallback<Boolean> callback, SslError error) {
			logger.info("onReceivedSslError:");
			isError = true;
			if (pb_bar != null) {
				pb_bar.setVisibility(View.GONE);
			}
			if (pb_dialog != null && pb_dialog.isShowing()) {
				pb_dialog.dismiss();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
			// Returning false lets the view load every navigation itself, including links to other
			// sites.
			return false;
		}
	}

	private class UIClient extends XWalkUIClient {

		public UIClient(XWalkView xwalkView) {
			super(xwalkView);
		}

		/**
		 * Stores the upload callback for onActivityResult and opens a picker limited to images,
		 * whatever acceptType the page requested.
		 */
		@Override
		public void openFileChooser(XWalkView view, ValueCallback<Uri> uploadFile, String acceptType, String capture) {
			logger.info("Opened file chooser.");
			mUploadMessage = uploadFile;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			ResourceWebViewerActivity.this.startActivityForResult(
					Intent.createChooser(i, "选择图片"),
					FILECHOOSER_RESULTCODE);
		}

        @Override
        public void onPageLoadStarted(XWalkView view, String url) {
            super.onPageLoadStarted(view, url);
            // The dialog is shown only when the launch extra asked for it; the bar is always
            // shown.
            pb_bar.setVisibility(View.VISIBLE);
            /*
                     * 控制
                     */
            if (m_is_show_loading) {
                pb_dialog.show();
            }
        }

        @Override
        public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
            super.onPageLoadStopped(view, url, status);
            // Both the normal stop and the error callbacks hide the bar and dismiss the dialog, so
            // the non-cancelable dialog cannot stay up after a load ends.
            if (pb_bar != null) {
                pb_bar.setVisibility(View.GONE);
            }
            if (pb_dialog != null && pb_dialog.isShowing()) {
                pb_dialog.dismiss();
            }
        }

	}

	/**
	 * webview接口地址实现
	 */
	private class MyJSInterfaceImpl {

		/**
		 * 分享调用
		 * 
		 * @param show
		 * @param title
		 * @param content
		 * @param url
		 * @param imgurl
		 */
		@JavascriptInterface
		public void set_share(boolean show, String title, String content,
				String url, String imgurl) {
			// Methods here are called by page scripts. View changes are posted with runOnUiThread,
			// because script calls do not run on the main thread.
			logger.info("set_share:" + show + "," + title + "," + content + ","
					+ url + "," + imgurl);
			final boolean isShowShare = show;
			logger.info("show_share:" + show);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setRightTitle(
							getString(R.string.resource_share),
							ResourceWebViewerActivity.this);
					tv_right.setVisibility(isShowShare ? View.VISIBLE
							: View.GONE);
				}
			});

			// Stored for proc_share, which runs when the title-bar share button is tapped; the
			// next call to set_share replaces them.
			m_share_title = title;
			m_share_content = content;
			m_share_url = url;
			m_share_imgurl = imgurl;
		}

		/**
		 * 执行分享动作
		 * 
		 * @param title
		 * @param content
		 * @param url
		 * @param imageurl
		 */
		@JavascriptInterface
		public void exec_share(String title, String content, String url,
				String imageurl) {
			logger.info("exec_share:" + title + "," + content + "," + url + ","
					+ imageurl);
			// Opens the share sheet at once with the page's values, unlike set_share, which only
			// stores them.
			ShareUtil.showShare(ResourceWebViewerActivity.this, ResourceWebViewerActivity.this, title, url, content, imageurl, url, "","示例应用","http://www.app.example");
		}

		/**
		 * 登录状态
		 */
		@JavascriptInterface
		public void exec_login() {
			Intent intent = new Intent(ResourceWebViewerActivity.this,
					UserLogonActivity.class);
			intent.putExtra("logonTag", 1);
			// The result is handled in onActivityResult under WEBVIEW_LOGON, which passes the
			// login info back into the page.
			startActivityForResult(intent, WEBVIEW_LOGON);
		}

		/**
		 * 获取当前版本号
		 */
		@JavascriptInterface
		public String get_version() {
			return DeviceInfo.getAppVersion(ResourceWebViewerActivity.this);
		}
		
		/**
		 * 图片集及大图下标
		 * @param imgs
		 * @param idx
		 */
		@JavascriptInterface
		public void exec_browser_imgs(String imgs[],int idx) {
			logger.info("exec_browser_imgs");
			// A null or empty list, or an index outside it, is ignored without any message; for
			// example, three images with index 3 open nothing.
			if ( imgs == null || imgs.length == 0 || idx < 0 || idx >= imgs.length){
				return;
			}
			Intent intent = new Intent(ResourceWebViewerActivity.this,ResourceImgsBrowserActivity.class);
			intent.putExtra("imgs", imgs);
			intent.putExtra("index", idx);
			startActivity(intent);
		}
	}
}
