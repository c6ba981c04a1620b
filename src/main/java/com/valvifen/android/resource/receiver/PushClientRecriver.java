/*
 * Receives push SDK broadcasts and acts on two actions. Action 10001 carries a JSON payload that
 * becomes a MyMessage, which is saved to the local database, announced on EventBus and shown as a
 * system notification. Action 10002 carries the client id, which is stored on the application. The
 * notification id is the database row id of the saved message and also serves as the PendingIntent
 * request code. intentOf picks the screen a tap opens. For articles the receiver first fetches
 * document details over HTTP to learn showstyle, and it keeps the broadcast alive with goAsync
 * until the reply arrives.
 */
package com.valvifen.android.resource.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import cc.zuv.android.database.SmartRecord;
import cc.zuv.lang.StringUtils;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.event.EventSelectedUnreadMessageReq;
import com.valvifen.android.common.persist.MyMessage;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.response.PSKBResourceItem;
import com.valvifen.android.resource.ui.activity.CreditActivity;
import com.valvifen.android.resource.ui.activity.ResourceSpecialActivity;
import com.valvifen.android.resource.ui.activity.ResourceWebViewerActivity;
import com.valvifen.android.resource.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PushClient Receiver模块 
 * 接收推送 SDK 广播
 * 	
 */
public class PushClientRecriver extends BroadcastReceiver implements IConfig {
	private static final Logger logger = LoggerFactory.getLogger(PushClientRecriver.class);
	/**
	 * The fields are reassigned at the start of every onReceive, and saveMessage, sendNotify and
	 * the HTTP callbacks read them from there.
	 */
	private MyKidApplication m_application;
	private SmartRecord smartRecord;
	private NotificationManager nmanager;

	@Override	
	public void onReceive(Context context, Intent intent) {

		m_application = (MyKidApplication) context.getApplicationContext();
		smartRecord=m_application.getDbHelper();
		nmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Bundle bundle = intent.getExtras();
		// The "action" extra selects the branch, and any other value is ignored.
		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传（payload）数据
			logger.info("\u63a5\u6536\u5230\u900f\u4f20\u4fe1\u606f");

			byte[] byts = bundle.getByteArray("payload");
			if (byts != null) {
				// Decodes the bytes with the platform default charset.
				String notifyData = new String(byts);
				logger.info("notifyData="+notifyData);
				try {
					JSONObject dataJson=new JSONObject(notifyData);
					// Each optional key falls back to 0 or "" when it is absent or JSON null.
					// "data" is read without that guard, so a payload missing it throws
					// JSONException and the message is neither saved nor notified.
					int objtype = !dataJson.isNull("objtype") ? dataJson.getInt("objtype"): 0;
					int op = !dataJson.isNull("op") ? dataJson.getInt("op"):0;
					int objid = !dataJson.isNull("objid") ? dataJson.getInt("objid") : 0;
					long pushtime = !dataJson.isNull("pushtime") ? dataJson.getLong("pushtime") : 0;
					String locktitle = !dataJson.isNull("locktitle") ? dataJson.getString("locktitle"): "";
					String lockmsg = !dataJson.isNull("lockmsg") ? dataJson.getString("lockmsg"): "";
					String data = dataJson.getString("data");
					// "data" holds a second JSON document encoded as a string, so it is parsed
					// again to reach weburl and extdata.
					JSONObject mdataJson=new JSONObject(data);
					String weburl = !mdataJson.isNull("weburl") ? mdataJson.getString("weburl"): "";
					String extdata = !mdataJson.isNull("extdata") ? mdataJson.getString("extdata"): "";
					// pushtime fills two positions of the MyMessage constructor.
					MyMessage message = new MyMessage(pushtime,
							objtype, op, objid, pushtime, locktitle, lockmsg,
							weburl,extdata, false);
					saveMessage(context,message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			break;

		case 10002:
			// 获取ClientID(CID)
			String clientid = bundle.getString("clientid");

			logger.info("clientid="+clientid);
			// Only a non-empty client id replaces the one stored on the application.
			if (!StringUtils.IsEmpty(clientid)
					&& !StringUtils.IsNull(clientid)) {
				m_application.setGtClientId(clientid);
			}
			break;

		default:
			break;
		}

	}

	// 保存消息
	private void saveMessage(Context context,MyMessage message) {
		// The message is saved before the query so it has a row to find. Rows with the same
		// notifyid are read newest first and the top row's id becomes the notification id; for
		// example, if rows 5 and 9 share a notifyid, 9 is used. A null result leaves the id at 0.
		smartRecord.save(message);
		int notifycationid = 0;
		List<MyMessage> list = smartRecord.findAllByWhere(MyMessage.class,
				"notifyid = '" + message.getNotifyid() + "'", "id DESC");
		if (list != null) {
			MyMessage mmsg = list.get(0);
			notifycationid = mmsg.getId();
		}

		// Posted after the save, so subscribers that reload unread messages already see the new
		// row.
		EventBus.getDefault().post(new EventSelectedUnreadMessageReq());

		sendNotify(context, message,notifycationid);

	}

	// 发送通知
	private void sendNotify(final Context context,MyMessage message,int notifycationid) {

		// A message missing its objtype, title, text, push time or notifyid stays saved but gets
		// no notification.
		if (message == null ||message.getObjtype() == 0 ||StringUtils.IsEmpty(message.getLocktitle())||
				StringUtils.IsEmpty(message.getLockmsg())|| message.getPushtime()==0||message.getNotifyid()==0) {
			return;
		}
		
		// Articles (objtype 3) take the asynchronous path, and every other objtype builds its
		// notification immediately.
		if(message.getObjtype()==3){
			getArticleData(context,message,notifycationid);
		}else{
			
			Notification notification = new Notification(
					R.drawable.ic_launcher, message.getLocktitle(), message.getPushtime());
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			// showstyle only matters for articles, so 0 is passed here. For objtype 2 without a
			// token, intentOf returns null and no notification is shown.
			Intent mintent = intentOf(context, m_application, message, 0);
			if (mintent == null) {
				return;
			}
			
			// Using the row id as the request code keeps each message's PendingIntent separate.
			// FLAG_UPDATE_CURRENT refreshes the extras when the same id is reused.
			PendingIntent pendingintent = PendingIntent.getActivity(context,
					notifycationid, mintent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, message.getLocktitle(), message.getLockmsg(),
					pendingintent);
			nmanager.notify(notifycationid, notification);
		}	
	}

	// the screen a message's notification opens, by objtype (an article's bottom bar by its showstyle); null when the store has no token
	public static Intent intentOf(Context context, MyKidApplication app, MyMessage message, int showstyle) {
		Intent mintent = new Intent();
		// Needed because the activity is launched from a notification rather than from another
		// activity.
		mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		switch (message.getObjtype()) {
		case 2:// 积分商城
			if (StringUtils.IsEmpty(app.getToken())) {
				Toast.makeText(context, "token\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
				return null;
			}
					
			// Builds the store URL from the API server, token and current time. extdata is
			// appended as redirect with '/' and ':' left unencoded, so "/a b" becomes
			// "&redirect=/a%20b".
			String url = app.getApisServerURL()
			+ "/credits/storehome/index?accesstoken=" +app.getToken()
			+ "&timestamp=" + System.currentTimeMillis()
			+ (StringUtil.isNullOrEmpty(message.getExtdata()) ? ""
					: "&redirect=" + Uri.encode(message.getExtdata(), "/:"));
			
			mintent.putExtra("url", url);
			mintent.putExtra("navColor", "#0acbc1");
			mintent.putExtra("titleColor", "#ffffff");
			mintent.putExtra("WEBVIEW.NOTIFID", message.getNotifyid());
			mintent.setClass(context, CreditActivity.class);
			
			break;
		case 1:// web
			mintent.putExtra("WEBVIEW.TITLE", message.getLocktitle());
			mintent.putExtra("WEBVIEW.URL", message.getWeburl());
			mintent.putExtra("WEBVIEW.NOTIFID", message.getNotifyid());
			mintent.putExtra("WEBVIEW.BOTTOM.SHOW", false);
			mintent.putExtra("WEBVIEW.LOADING.SHOW", true);
			mintent.setClass(context, ResourceWebViewerActivity.class);
		
			break;
		case 3:// 文章
			mintent.putExtra("WEBVIEW.TITLE", message.getLocktitle());
			mintent.putExtra("WEBVIEW.RESID", message.getObjid());
			mintent.putExtra("WEBVIEW.NOTIFID", message.getNotifyid());
			// The bottom bar is shown only when the fetched showstyle is 0.
			mintent.putExtra("WEBVIEW.BOTTOM.SHOW", showstyle == 0);
			mintent.putExtra("WEBVIEW.LOADING.SHOW", false);
			mintent.setClass(context, ResourceWebViewerActivity.class);
		
			break;
		case 4:// 专题
			mintent.putExtra("WEBVIEW.RESID", message.getObjid());
			mintent.putExtra("WEBVIEW.TITLE", message.getLocktitle());
			mintent.putExtra("WEBVIEW.NOTIFID", message.getNotifyid());
			mintent.setClass(context, ResourceSpecialActivity.class);
		
			break;
		}
		return mintent;
	}

	// 获取文章详情后发送通知
	private void getArticleData(final Context context,final MyMessage message,final int notifycationid) {
		
		// An article with objid 0 starts no request and gets no notification.
		if (message.getObjid() != 0) {
			
			// the notification is sent from the reply, so the broadcast is kept pending until then
			final PendingResult pending = goAsync();
			SmartClient m_smartclient = new SmartClient(m_application);
			
			String url = m_application.getApisServerURL() + "/pskb/docs/details";
			SmartParams params = new SmartParams();
			params.put("resid", message.getObjid());
			
			m_smartclient.get(url, params,
					new SmartCallback<PSKBResourceItem>() {

						@Override
						public void onSuccess(int statusCode,
								PSKBResourceItem result) {

							// A reply without data still finishes the broadcast below, but shows
							// nothing.
							if (result != null) {
								if (result.getData() != null) {
									PSKBResourceItem.Data doc = result.getData();
									int showstyle = doc.getShowstyle();
									
									Notification notification = new Notification(
											R.drawable.ic_launcher, message.getLocktitle(), message.getPushtime());
									notification.defaults = Notification.DEFAULT_SOUND;
									notification.flags = Notification.FLAG_AUTO_CANCEL;

									// objtype is 3 here, and intentOf only returns null for
									// objtype 2, so mintent is never null.
									Intent mintent = intentOf(context, m_application, message, showstyle);
									
									PendingIntent pendingintent = PendingIntent.getActivity(context,
											notifycationid, mintent,PendingIntent.FLAG_UPDATE_CURRENT);
									notification.setLatestEventInfo(context, message.getLocktitle(), message.getLockmsg(),
											pendingintent);
									nmanager.notify(notifycationid, notification);
								}
							}
							// finish must run on every path, or the broadcast stays pending until
							// the system gives up on it.
							pending.finish();
						}

						@Override
						public void onFailure(int statusCode, String message) {
							// On failure the saved message stays in the database without a
							// notification.
							pending.finish();
							logger.info(message);
						}

					}, PSKBResourceItem.class, false, true);

		}
		
	}
	

	
}
