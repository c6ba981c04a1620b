/*
 * An Android background service that keeps one connection to a push server and answers the app's
 * request events with HTTP calls. Push work (connect, log on, heartbeat, send, mark read,
 * disconnect) runs one task at a time on a single-thread executor; each task calls runTask when it
 * finishes, which starts the next queued one. Scheduled executors and an alarm drive a periodic
 * connectivity probe, a heartbeat, retries of cached uploads and topics, and an hourly start-page
 * refresh. Request events posted on EventBus arrive in the onEvent methods, which call the server
 * through SmartClient and post matching response events. Push callbacks in
 * PushClientAndroidListener turn incoming frames into MessageItem objects and EventMessageReceive
 * events. onCreate must run initial, then register, then startup, because register and the timers
 * read m_application, which initial sets.
 */
package com.valvifen.android.common.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cc.zuv.android.fileio.FileIoUtil;
import cc.zuv.android.manager.DevMan;
import cc.zuv.android.manager.TeleMan;
import cc.zuv.android.manager.WifiMan;
import cc.zuv.android.manager.WinMan;
import cc.zuv.android.remote.core.Arrays;
import cc.zuv.lang.StringUtils;
import cc.zuv.utility.DigestCoder;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.PushManager;
import com.valvifen.android.common.EventIdRender;
import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.application.MainerApplication;
import com.valvifen.android.common.event.EnventUserAnonymouslogonReq;
import com.valvifen.android.common.event.EnventUserAnonymouslogonRes;
import com.valvifen.android.common.event.EventCacheAnnouncementReq;
import com.valvifen.android.common.event.EventCacheAnnouncementRes;
import com.valvifen.android.common.event.EventCacheTopicChangeReq;
import com.valvifen.android.common.event.EventCacheTopicChangeRes;
import com.valvifen.android.common.event.EventCheckVersionReq;
import com.valvifen.android.common.event.EventCheckVersionRes;
import com.valvifen.android.common.event.EventConnectivityChange;
import com.valvifen.android.common.event.EventContactManUpdateReq;
import com.valvifen.android.common.event.EventContactManUpdateRes;
import com.valvifen.android.common.event.EventFindPassSmsReq;
import com.valvifen.android.common.event.EventFindPassSmsRes;
import com.valvifen.android.common.event.EventLoadResourceTypeRes;
import com.valvifen.android.common.event.EventLoadSchoolData;
import com.valvifen.android.common.event.EventLoadUserData;
import com.valvifen.android.common.event.EventLoginHuanXinReq;
import com.valvifen.android.common.event.EventLoginHuanXinRes;
import com.valvifen.android.common.event.EventMessageReadedClear;
import com.valvifen.android.common.event.EventMessageReceive;
import com.valvifen.android.common.event.EventMessageSendReq;
import com.valvifen.android.common.event.EventMessageSendRes;
import com.valvifen.android.common.event.EventMessageSended;
import com.valvifen.android.common.event.EventPushAttend;
import com.valvifen.android.common.event.EventPushInform;
import com.valvifen.android.common.event.EventPushTopic;
import com.valvifen.android.common.event.EventPushTopicAttach;
import com.valvifen.android.common.event.EventRefreshTokenReq;
import com.valvifen.android.common.event.EventResourceGradesReq;
import com.valvifen.android.common.event.EventResourceTypeReq;
import com.valvifen.android.common.event.EventSelectedUnreadMessageReq;
import com.valvifen.android.common.event.EventSelectedUnreadMessageRes;
import com.valvifen.android.common.event.EventShareStatisticsReq;
import com.valvifen.android.common.event.EventUpdateClientId;
import com.valvifen.android.common.event.EventUpdateContactReq;
import com.valvifen.android.common.event.EventUpdateContactRes;
import com.valvifen.android.common.event.EventUpdateDispatchReq;
import com.valvifen.android.common.event.EventUpdateDispatchRes;
import com.valvifen.android.common.event.EventUploadFileReq;
import com.valvifen.android.common.event.EventUploadFileRes;
import com.valvifen.android.common.event.EventUser3rdLogonReq;
import com.valvifen.android.common.event.EventUser3rdLogonRes;
import com.valvifen.android.common.event.EventUserAuthorizeReq;
import com.valvifen.android.common.event.EventUserAuthorizeRes;
import com.valvifen.android.common.event.EventUserChgPassBySmsReq;
import com.valvifen.android.common.event.EventUserChgPassBySmsRes;
import com.valvifen.android.common.event.EventUserChgPassReq;
import com.valvifen.android.common.event.EventUserChgPassRes;
import com.valvifen.android.common.event.EventUserLogonReq;
import com.valvifen.android.common.event.EventUserLogonRes;
import com.valvifen.android.common.event.EventUserLogoutReq;
import com.valvifen.android.common.event.EventUserLogoutRes;
import com.valvifen.android.common.persist.CacheAnnouncement;
import com.valvifen.android.common.persist.CacheTopic;
import com.valvifen.android.common.persist.CacheUpload;
import com.valvifen.android.common.persist.Clazz;
import com.valvifen.android.common.persist.ContactItem;
import com.valvifen.android.common.persist.Grade;
import com.valvifen.android.common.persist.MessageItem;
import com.valvifen.android.common.persist.MessageLast;
import com.valvifen.android.common.persist.MyMessage;
import com.valvifen.android.common.persist.PushAttend;
import com.valvifen.android.common.persist.PushInform;
import com.valvifen.android.common.persist.PushTopic;
import com.valvifen.android.common.persist.PushTopicAttach;
import com.valvifen.android.common.persist.ResourceType;
import com.valvifen.android.common.persist.School;
import com.valvifen.android.common.persist.StartPage;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.common.persist.Version;
import com.valvifen.android.common.response.PSKBResourceType;
import com.valvifen.android.common.response.Result;
import com.valvifen.android.common.response.impl.Account3rdLoginSignin;
import com.valvifen.android.common.response.impl.AccountLoginAuthorize;
import com.valvifen.android.common.response.impl.AccountLoginRequestSmscode;
import com.valvifen.android.common.response.impl.AccountLoginSignin;
import com.valvifen.android.common.response.impl.AccountLoginToken;
import com.valvifen.android.common.response.impl.AccountUserGet;
import com.valvifen.android.common.response.impl.AnonymSignin;
import com.valvifen.android.common.response.impl.AppUpdateLatest;
import com.valvifen.android.common.response.impl.ConfigStartPageRsp;
import com.valvifen.android.common.response.impl.GslbServers;
import com.valvifen.android.common.response.impl.NsmSchoolsClazzesGet;
import com.valvifen.android.common.response.impl.NsmSchoolsGet;
import com.valvifen.android.common.response.impl.NsmTags;
import com.valvifen.android.common.response.impl.NsmUsersContacts;
import com.valvifen.android.common.response.impl.PushCommon;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartFileCallback;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.common.ui.listener.PhoneStateChangeListener;
import com.valvifen.android.common.ui.receiver.ConnectivityReceiver;
import com.valvifen.android.common.ui.utility.ImageUtils;
import com.valvifen.engine.protocol.SeqRender;
import com.valvifen.engine.push.client.PushClientEngine;
import com.valvifen.engine.push.client.PushClientListener;
import com.valvifen.engine.push.client.PushClientSession;
import com.valvifen.engine.push.message.ActiveRes;
import com.valvifen.engine.push.message.KickoffReq;
import com.valvifen.engine.push.message.KickoffRes;
import com.valvifen.engine.push.message.MessageReq;
import com.valvifen.engine.push.message.MessageRes;
import com.valvifen.engine.push.message.ReadedReq;
import com.valvifen.engine.push.message.ReadedRes;
import com.valvifen.engine.push.message.TimeRes;
import com.valvifen.engine.push.message.UnReadMsgCntRes;
import com.valvifen.engine.push.message.UnReadMsgListRes;
import com.valvifen.engine.push.message.UserLogonReq;
import com.valvifen.engine.push.message.UserLogonRes;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The service is started, never bound. All outgoing push traffic goes through the single-thread
 * executor, so tasks reach the server in the order they were submitted.
 */
public class MainerService extends Service implements IConfig 
{
	private final static Logger logger = LoggerFactory.getLogger(MainerService.class);
	
	/**
	 * Set in initial from getApplication(), so it is null until onCreate runs. The runnables and
	 * event handlers below use it without a null check, so they must not run before onCreate.
	 */
	private MainerApplication m_application;
	
	private TelephonyManager m_telephonymanager;
	/**
	 * Both the receiver and the phone listener are attached in register and detached in
	 * unregister, so those two calls must stay paired.
	 */
	private BroadcastReceiver m_connectivityreceiver;
	private PhoneStateListener m_phonestatelistener;
	
	/**
	 * Created in the constructor and never replaced. Because it has one thread, a ConnectTask
	 * submitted before a UserLogonTask has always finished before the logon runs.
	 */
	private ExecutorService m_executorservice;
    /**
     * Holds tasks waiting behind the running one. addTask and runTask read and change it only
     * while synchronized on the list itself.
     */
    private List<Callable<Boolean>> m_tasklist;
    /**
     * The future of the task currently on the executor. runTask sets it to null before it takes
     * the next entry.
     */
    private Future<Boolean> m_taskfuture;
    /**
     * True from the moment a task is submitted until that task calls runTask. addTask submits
     * directly only when this flag is false and the list is empty; in every other case it appends
     * to the list.
     */
    private boolean m_running;
    private TaskSubmitter m_tasksubmitter;
    /**
     * Counts tasks that have been added and not yet finished. submitActiveTask queues a heartbeat
     * only when this count is zero, so a heartbeat never waits behind other pending work.
     */
    private TaskTracker m_tasktracker;	
    
	/**
	 * Built in initial with PushClientAndroidListener, so every push callback reaches this
	 * service's listener.
	 */
	private PushClientEngine m_clientengine;
    private PushClientSession m_clientsession;
    /**
     * Written by ConnectTask after a connect attempt, set to true by onOpen and set to false by
     * onClose. submitConnectTask and ActiveTask read it.
     */
    private boolean m_connected = false;
    /**
     * Time in milliseconds of the last frame received from the push server. Every listener
     * callback except the time response refreshes it, and KeepAlive compares it with the clock to
     * decide whether the link has gone stale.
     */
    private long m_connectstamp = 0;
    
    /**
     * Shared HTTP client. It needs the application, so it is only usable after initial.
     */
    private SmartClient m_smartclient;		
	
    /**
     * Each scheduler owns its own thread. The shutdown methods set the field back to null, and the
     * startup methods recreate a scheduler only when the field is null or already shut down.
     */
    private ScheduledExecutorService m_keepaliveservice;
    private ScheduledExecutorService m_connectivityservice;
    private ScheduledExecutorService m_cacheservice;
    private ScheduledExecutorService m_loadstartpageservice;
    
    /**
     * Set by startup_keepalive_am. shutdown_keepalive_am cancels the alarm only when both fields
     * are set, so calling shutdown first does nothing.
     */
    private AlarmManager mAlarmManager;
    private PendingIntent mPendingIntentBeatHart;
    /**
     * Non-null only while a chat-login retry timer is running.
     * onEventMainThread(EventLoginHuanXinReq) ignores new requests while loginTimer exists, and
     * LoginHuanXinTask clears both fields when it stops.
     */
    private LoginHuanXinTask loginTask;
    //登录环信用
    private Timer loginTimer;
    /**
     * Receives the repeating alarm broadcast. The action registered in register must equal the
     * action in the PendingIntent built by startup_keepalive_am. Both are "ACTION_HEARTBEAT_" plus
     * the app type, so services of different app types do not wake each other.
     */
    private BroadcastReceiver keepalive_recevier = 
    		new BroadcastReceiver() 
    {
    	@Override
		public void onReceive(Context context, Intent intent) {
    		KeepAlive();
    	}
    };
    
    /**
     * Time of the previous KeepAlive run on which the user was logged in. KeepAlive reads it
     * before it overwrites it, so the staleness test always sees the previous heartbeat.
     */
    private long m_last_keepalive = 0;
	
    /**
     * Heartbeat runnable used by the scheduled-executor variant started in startup_keepalive. The
     * alarm variant reaches the same KeepAlive method through keepalive_recevier.
     */
    public Runnable keepalive = 
    		new Runnable() 
    {
        public void run() {
        	KeepAlive();
        }
    };
    
    /**
     * Connectivity probe. It sends an HTTP HEAD request to the application's probe URL with
     * 10-second connect and read timeouts and stores the outcome in the application's connected
     * flag. A new DefaultHttpClient is built on every run.
     */
    private Runnable connectivity =
    		new Runnable()
    {
    	public void run()
        {
    		logger.info("Connectivity running (connected=" + 
    				m_application.isConnected() + ") ...");
    		
    		String url = m_application.getConnectivityURL();
            HttpClient client = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
            HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
            HttpHead head = new HttpHead(url);
            try {
                HttpResponse response = client.execute(head);
                int status = response.getStatusLine().getStatusCode();
                logger.info("Connectivity : " + status);
                // Only status 200 counts as connected. For example, a 302 from a captive portal
                // sets the flag to false.
                m_application.setConnected((status == 200));
            } catch (ClientProtocolException e) {
                // A protocol error is only logged and leaves the connected flag as it was, while
                // an IOException below forces it to false.
                logger.error("不支持协议", e);
            } catch (IOException e) {
            	logger.error("读写错误", e);
            	m_application.setConnected(false);
            }    
        }
    };
    
    /**
     * Runs hourly. It fetches the start-page list and acts only when the list is non-empty and the
     * server's dataversion is newer than the stored one. Example: stored 3 and server 3 returns at
     * once; stored 3 and server 4 deletes the old pages, stores 4 and downloads the images.
     */
    private Runnable loadstartpage =
    		new Runnable()
    {
        public void run()
        {
        	String url = m_application.getApisServerURL() + "/config/startpages";
        	SmartParams smartParams = new SmartParams();
            ConfigStartPageRsp result = m_smartclient.getc(url, smartParams, ConfigStartPageRsp.class);
            if(result != null && result.getData() != null)
            {           
            	if(result.getData().getPages() != null && !result.getData().getPages().isEmpty()){
					int newVersion = result.getData().getDataversion();
					int oldVersion = m_application.getStartPageVersion();
					logger.info("oldVersion="+oldVersion+", newVersion="+newVersion);
					// The comparison is on integer versions, so a server version lower than the
					// stored one is also ignored.
					if(oldVersion >= newVersion){
						return;
					}
					//清空旧的启动图数据
					m_application.deleteStartPages();
					m_application.setStartPageVersion(newVersion);
					//获取新的启动图数据
					List<ConfigStartPageRsp.CfgStartPage> pages = result.getData().getPages();
					List<StartPage> starts = new ArrayList<StartPage>();
					for(ConfigStartPageRsp.CfgStartPage page:pages){
						StartPage sp = new StartPage(page.getPhotofile(), page.getBegintime(), page.getEndtime(), page.getTitle());
						starts.add(sp);
					}
					//获取启动图片目录
					File startDir = new File(m_application.getStartPageCachePath());
					// Creates the cache directory with any missing parents. mkdirs failing is not
					// checked; the later file writes would then fail through onFailure.
					if(!startDir.exists()){
						startDir.mkdirs();
					}
					//下载新的图片文件到本地
					for(final StartPage temp:starts){
						File imgFile = new File(startDir, temp.getPhotofile());
						// Resolves the target path and drops any photofile whose canonical path
						// falls outside startDir, for example a name containing "../" segments.
						// The entry is logged and skipped, and the others still download.
						if(!isInsideDir(startDir, imgFile)){
							logger.error("invalid photofile : " + temp.getPhotofile());
							continue;
						}
						logger.info("imgPath="+imgFile.getAbsolutePath());
						// The StartPage row is saved only in onSuccess. The database therefore
						// lists only pages whose image file was written; failed downloads are only
						// logged.
						m_smartclient.file(m_application.getFileURL(temp.getPhotofile()), imgFile, new SmartFileCallback(){
							@Override
							public void onProgress(long pos) {}
							@Override
							public void onSuccess(File file) {
								//下载成功，保存新的启动图到数据库
								m_application.getDbHelper().save(temp);
							}
							@Override
							public void onLength(long len) {
								logger.info("file size:"+len);
							}
							@Override
							public void onFailure(String error) {
								logger.error(error);
							}
							
						}, false);
					}
					
            	}
            }       
        }
    };
	
    /**
     * Cache upload retry, run every 15 seconds. It sends at most one pending file per tick by
     * posting EventUploadFileReq, which onEventBackgroundThread(EventUploadFileReq) handles.
     */
    private Runnable cache_upload = 
    		new Runnable() 
    {
        public void run() 
        {
        	logger.debug("cache_upload");
        	
        	long userid = m_application.getCurrentUserId();
        	User user = m_application.getCurrentUser();
        	
			// Skips the tick when the device is on mobile data without Wi-Fi and the current user
			// turned on the Wi-Fi limit. With no current user the limit never applies.
			if(m_application.isMobile() && !m_application.isWifi()
					&& user != null && user.isWifiLimit()){
				logger.debug("User " + user.getUserAccount() + " Enable Wifi Limit");
				return ;
			}
			// Returns null when nothing is pending for this user, which ends the tick.
			CacheUpload item = m_application.getUnCacheUpload(userid);
			if(item == null){
				logger.debug("User " + (user != null ? user.getUserAccount() : null) + " No CacheUpload");
				return;
			}
            List<String> files = Arrays.asList(new String[]{item.getFilePath()});
            // A fresh stamp id is used as the event id, so each retry gets its own result event.
            EventUploadFileReq req = new EventUploadFileReq(userid, EventIdRender.renderStamp(), files, item.getFileType());
            EventBus.getDefault().post(req);
        }
    };
    
    /**
     * Posts EventMessageSendReq for the first cached outgoing message of the current user only.
     * The loop breaks after one item, so one message is resent per run.
     */
    public Runnable cache_message = 
    		new Runnable() 
    {
        public void run() 
        {
        	logger.debug("cache_message");
        	
        	long userid = m_application.getCurrentUserId();
			List<MessageItem> list = m_application.getCacheMessage(userid);
			if(list == null || list.size() == 0){
				return;
			}
			for(MessageItem item:list){
				logger.debug("cache_message : " + item.getEventId());
				EventBus.getDefault().post(new EventMessageSendReq(item));
				break;
			}
        }
    };
    
    /**
     * Topic retry, run every 20 seconds. It resubmits at most one cached topic per tick.
     */
    private Runnable cache_topic = 
    		new Runnable() 
    {
        public void run()
        {
        	logger.debug("cache_topic");
        	
        	long userid = m_application.getCurrentUserId();
			List<CacheTopic> list = m_application.getCacheTopic(userid);
			if(list == null || list.size() == 0){
				return;
			}
			for(CacheTopic item:list){
				logger.debug("cache_topic : " + item.getEventId());
				// Only topics that already failed at least once are retried here.
				// onEventBackgroundThread(EventCacheTopicChangeReq) increments submitNum on a
				// server failure, so a topic still at 0 is skipped.
				if(item.getSubmitNum() == 0)
					continue;
				EventBus.getDefault().post(new EventCacheTopicChangeReq(item));
				// break limits each tick to one post, so retries do not pile up on the upload
				// path.
				break;
			}
        }
    };
    
	/**
	 * Returning null means clients cannot bind; the service only runs when started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	
	/**
	 * Order matters: initial sets the fields that register and startup read.
	 */
	@Override
	public void onCreate() {
		
		logger.info("create");
		
		initial();
		register();
		startup();
		
	}
	
	/**
	 * Shutdown queues the disconnect and destroy tasks before the receivers and the EventBus
	 * registration are removed.
	 */
	@Override
	public void onDestroy() {
		
		logger.info("destory");
		
		shutdown();
		unregister();
		
	}
	
	/**
	 * START_STICKY asks the system to recreate the service after it is killed. The intent and
	 * startId are not used.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		return START_STICKY;
		
	}		
	
	/**
	 * Runs before onCreate, when no Context is usable. It only builds the task-queue objects,
	 * which need no Context.
	 */
	public MainerService()
	{	
		logger.info("construct");
		
		m_running = false;
		m_executorservice = Executors.newSingleThreadExecutor();
        m_tasklist = new ArrayList<Callable<Boolean>>();
        m_tasksubmitter = new TaskSubmitter(this);
        m_tasktracker = new TaskTracker(this);
	}
	
	/**
	 * The application must be assigned before SmartClient is built, because the client is
	 * constructed from it.
	 */
	private void initial()
	{	
		logger.info("initial");
		
		m_telephonymanager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        m_connectivityreceiver = new ConnectivityReceiver();
        m_phonestatelistener = new PhoneStateChangeListener();
		m_application = (MainerApplication)getApplication();
		m_smartclient = new SmartClient(m_application);
		// The engine calls back into this service's PushClientAndroidListener for open, close,
		// error and each received message type.
		m_clientengine = new PushClientEngine(new PushClientAndroidListener(), false, false);
		m_clientsession = PushClientSession.Instance();
		
		m_connected = false;
		// Starts the staleness clock at creation, so the first KeepAlive does not treat the
		// connection as stale.
		m_connectstamp = System.currentTimeMillis();
		
		// Initializes the separate third-party PushManager with the application context.
		PushManager.getInstance().initialize(this.getApplicationContext());
	}
	
	private void register()
	{
		// EventBus.register makes every onEventMainThread and onEventBackgroundThread method of
		// this service receive matching posted events. The receivers below are added after it.
		logger.info("register");	
		
		//注册广播接受者
		EventBus.getDefault().register(this);
		
		IntentFilter if_connupdate = new IntentFilter();
		if_connupdate.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(m_connectivityreceiver, if_connupdate);
		IntentFilter if_keepalive = new IntentFilter();
		// Uses the same action string as the PendingIntent in startup_keepalive_am; if the two
		// drift apart, alarms stop reaching KeepAlive.
		if_keepalive.addAction("ACTION_HEARTBEAT_" +m_application.getAppType());
		registerReceiver(keepalive_recevier, if_keepalive);
		
		// Asks the telephony service to report data-connection state changes to
		// PhoneStateChangeListener.
		m_telephonymanager.listen(
                m_phonestatelistener,
                PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
        );
	}
	
	/**
	 * Undoes register. LISTEN_NONE detaches the phone listener without releasing the object.
	 */
	private void unregister()
	{
		logger.info("unregister");
		
		unregisterReceiver(m_connectivityreceiver);
		unregisterReceiver(keepalive_recevier);
		
		m_telephonymanager.listen(
                m_phonestatelistener, 
                PhoneStateListener.LISTEN_NONE
        );
		
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * The connect task goes first, so it sits at the head of the single-thread queue before
	 * anything that needs a connection.
	 */
	private void startup()
	{
		logger.info("startup");
		
		// submitConnectTask adds a task only when not connected. At startup m_connected is false,
		// so a connect is always queued here.
		submitConnectTask();
		startup_connectivity();
		startup_keepalive_am(); //使用AlarmManager方式的保持连
		startup_cache();
		startup_load_grades();
		startup_load_startpage();
	}
	
	/**
	 * The timers stop first, so no new heartbeat or retry is queued while the disconnect and
	 * destroy tasks run one after another on the executor.
	 */
	private void shutdown()
	{
		logger.info("shutdown");
		
		shutdown_connectivity();
		shutdown_keepalive_am(); //使用AlarmManager方式的保持连
		shutdown_cache();
		// DisconnTask then DestoryTask. The single thread guarantees the session is closed before
		// the engine is destroyed.
		submitDisconnTask();
		submitDestoryTask();
		
	}
	
	/**
	 * Alarm方式实现
	 */
	public void startup_keepalive_am()	{
		// The heartbeat alarm. FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent
		// per action, so the cancel in shutdown_keepalive_am matches the alarm set here.
		mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        mPendingIntentBeatHart = PendingIntent.getBroadcast(this, 0, new Intent("ACTION_HEARTBEAT_"+m_application.getAppType()) , PendingIntent.FLAG_UPDATE_CURRENT);
        final long HEARTBEAT_INTERVAL = 40 * 1000;//40S检查一次
        // The first alarm fires one interval after now on the elapsed-realtime clock, which keeps
        // counting while the device sleeps.
        long triggerAtTime = SystemClock.elapsedRealtime() + HEARTBEAT_INTERVAL;
        // ELAPSED_REALTIME_WAKEUP wakes the device. Inexact repeating lets the system batch the
        // 40-second alarms, so the actual spacing can drift.
        mAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime,
                HEARTBEAT_INTERVAL, mPendingIntentBeatHart);
	}
	
    public void shutdown_keepalive_am(){
    	if (mAlarmManager != null && mPendingIntentBeatHart != null) {
            mAlarmManager.cancel(mPendingIntentBeatHart);
        }
    }
    
    /**
	 * 发出提示声音 
	 * @param type 1是成功 0 是失败
	 */
	public void Beep(int type){
		// Builds a new ToneGenerator at full system volume on every call. Type 1 plays the success
		// tone and any other value plays the failure tone.
		ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
		if(type == 1){
			//操作成功的声音
			toneGenerator.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT);
		}else{
			//操作不成功的声音
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
		}
	}
    
    /**
     * Creates the scheduler only when none is running, so repeated network-up events do not stack
     * heartbeat threads.
     */
    public void startup_keepalive()
    {
    	if(m_keepaliveservice == null || m_keepaliveservice.isShutdown() || m_keepaliveservice.isTerminated())
    	{
	    	// Clears any terminated scheduler before the field is replaced.
	    	shutdown_keepalive();
	    	
	    	//保持连接
			m_keepaliveservice = Executors.newSingleThreadScheduledExecutor();
			// First heartbeat after 30 seconds, then every 40 seconds at a fixed rate.
			m_keepaliveservice.scheduleAtFixedRate(
					keepalive, 30L, 
					40L, TimeUnit.SECONDS);
    	}
    }
    
    public void shutdown_keepalive()
    {
		if(m_keepaliveservice != null)
		{
			m_keepaliveservice.shutdownNow();
			m_keepaliveservice = null;
		}
    }
    
    /**
     * Same guard as startup_keepalive. Network-up events call this repeatedly, and only the first
     * call after a shutdown starts a probe thread.
     */
    public void startup_connectivity()
    {
    	if(m_connectivityservice == null || m_connectivityservice.isShutdown() || m_connectivityservice.isTerminated())
    	{
	    	shutdown_connectivity();
	    	
	    	//检查联通
			m_connectivityservice = Executors.newSingleThreadScheduledExecutor();
			// First probe after 20 seconds, then every 120 seconds.
			m_connectivityservice.scheduleAtFixedRate(
					connectivity, 20L, 
					120L, TimeUnit.SECONDS);
    	}
    }
    
    public void shutdown_connectivity()
    {
		if(m_connectivityservice != null)
		{
			m_connectivityservice.shutdownNow();
			m_connectivityservice = null;
		}
    }
    
    /**
     * Unlike the other startup methods, it does not call a shutdown first, because shutdown_cache
     * already sets the field to null.
     */
    public void startup_cache()
    {
        if(m_cacheservice == null || m_cacheservice.isShutdown() || m_cacheservice.isTerminated())
        {
	    	// Three threads let the upload and topic retries run without waiting on each other.
	    	m_cacheservice = Executors.newScheduledThreadPool(3);
	    	
	    	//文件缓存
	    	m_cacheservice.scheduleAtFixedRate(
	    			cache_upload, 30L, 
	    			15L, TimeUnit.SECONDS);
	    	
	    	//动态缓存
	    	m_cacheservice.scheduleAtFixedRate(
					cache_topic, 30L, 
					20L, TimeUnit.SECONDS);
        }
    }
    
    /**
     * One-off thread that loads grade tags with type 1 from the server. The list is replaced only
     * when the server returns tags, so a failed call keeps the previous grades.
     */
    public void startup_load_grades(){
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = m_application.getApisServerURL() + "/pskb/tags";
				SmartParams smartParams = new SmartParams();
				smartParams.put("type", 1);
				NsmTags result = m_smartclient.getc(url, smartParams, NsmTags.class);
				if(result != null && result.getData() != null){
					if(result.getData().getTags() != null && !result.getData().getTags().isEmpty()){
						NsmTags.Data data = result.getData();
						m_application.clearGrads();
						//增加全部年级常量
						NsmTags.Tag allGrade = new NsmTags.Tag();
						// A synthetic first entry with tag id 0 and type 1 stands for all grades,
						// ahead of the server's tags.
						allGrade.setName("全部");
						allGrade.setType(1);
						allGrade.setTagid(0);
						m_application.addGrade(allGrade);
						//存储年级集
						m_application.addAllGrades(data.getTags());
					}
				}
			}
		}).start();
    }
    
    /**
     * Starts the hourly start-page refresh with no initial delay, so it also runs once right at
     * startup.
     */
    public void startup_load_startpage()
    {
    	
    	if(m_loadstartpageservice == null || m_loadstartpageservice.isShutdown() || m_loadstartpageservice.isTerminated()){
    		//获取启动图信息
    		m_loadstartpageservice = Executors.newSingleThreadScheduledExecutor();
    		// The delay and period are in seconds: 0 and 3600.
    		m_loadstartpageservice.scheduleAtFixedRate(
    				loadstartpage, 0, 3600, 
    				TimeUnit.SECONDS);
    	}
    }
    
    /**
     * Uses shutdown rather than shutdownNow, so a retry tick already running finishes, but no
     * further ticks start.
     */
    public void shutdown_cache()
    {
    	if(m_cacheservice != null)
		{
    		m_cacheservice.shutdown();
    		m_cacheservice = null;
		}
    }
    //PUSH接口保持连接的方法
    public void KeepAlive()
    {
    	// Wall-clock time. It is compared with m_connectstamp, which is also wall-clock time,
    	// unlike the alarm, which uses elapsed realtime.
    	long now = System.currentTimeMillis();	
		logger.info("keepalive : " + now);
		
		// Push upkeep happens only while a user is logged in. The token refresh below runs either
		// way.
		if(m_application.isUserLogined())
		{
			logger.info("Push KeepAlive running (connected=" + 
	    					m_application.isConnected() + ") ...");
			
			// Forces a reconnect when no frame has arrived for 12 minutes (720000 ms), or when the
			// previous heartbeat was more than 80 seconds after the last frame. Example: last
			// frame at t=0 and previous heartbeat at t=90 s gives 90 s > 80 s, so a disconnect is
			// queued.
			if(now - m_connectstamp > 720000L 
					|| m_last_keepalive - m_connectstamp > 80000L)
				submitDisconnTask();
			
			// Queues a connect if disconnected and a push logon if not logged on. Because these
			// are queued after any disconnect above, the session is rebuilt in order.
			submitUserLogonTask();
			// Saved before the heartbeat is queued, so the next run's staleness test uses this
			// time.
			m_last_keepalive = now;
			// Queued only when no other task is pending; see submitActiveTask.
			submitActiveTask();
		}
		
		// Refreshes the API token when it expires within 40 seconds. Example: ttl equal to now
		// plus 30 seconds is below now plus 40 seconds, so EventRefreshTokenReq is posted.
		if(StringUtils.NotEmpty(m_application.getToken()) 
				&& m_application.getTtl() < now + 40000L)
		{			
			logger.info("Apis KeepAlive running...");
			EventBus.getDefault().post(new EventRefreshTokenReq());
		}
    }
    
    //获取MainerApplication
    public MainerApplication getMainerApplication(){
    	return m_application;
    }
    
    //获取Push服务器
    public PushClientEngine getEngine()
    {
    	return m_clientengine;
    }
    
    //获取当前PUSH 连接信息
    public PushClientSession getClientSession()
    {
    	return m_clientsession;
    }
    
    //判断是否连接PUSH服务器
    public boolean isConnected()
    { 
    	return m_connected;
    }
    
    //设置是否连接PUSH服务器
    public void setConnected(boolean _c)
    {
    	m_connected = _c;
    }
    
    //记录连接时间
    public void setConnTimeStamp(){
    	m_connectstamp = System.currentTimeMillis();
    }
    
    //执行线程池
    public ExecutorService getExecutorService()
    {
    	return m_executorservice;
    }
    
    public TaskSubmitter getTaskSubmitter(){
    	return m_tasksubmitter;
    }
    
    public TaskTracker getTaskTracker(){
    	return m_tasktracker;
    }
    
    public List<Callable<Boolean>> getTaskList(){
    	return m_tasklist;
    }
    
    public Future<Boolean> getFutureTask(){
    	return m_taskfuture;
    }
	
    /**
     * Matches by class name only, so any queued task of the same class counts, whatever its
     * payload. It reads the list without taking its lock.
     */
    public boolean containTask(Callable<Boolean> callable){
    	String clsname = callable.getClass().getName();
    	for(Callable<Boolean> c : m_tasklist)
    	{ 		
    		String cname = c.getClass().getName();
    		logger.debug("containTask : -- " + cname);
    		// The null check covers getName; a match returns at once.
    		if(clsname != null && clsname.equals(cname))
    			return true;
    	}
    	
    	return false;
	}
	
	/**
	 * Called at the end of every task's call(), on the executor thread. It pops the next queued
	 * task and submits it, so the queue drains one task at a time.
	 */
	public void runTask(){
		logger.debug("runTask...");
		
		// The same lock as addTask, so a task added at this moment is either submitted by addTask
		// or popped here, never lost.
		synchronized (m_tasklist) {
			m_running = false;
			m_taskfuture = null;
			if (!m_tasklist.isEmpty()) {
				Callable<Boolean> callable = m_tasklist.get(0);
				logger.debug("runTask : " + callable.getClass().getName());
				m_tasklist.remove(0);
				
				m_running = true;
		    	// Because the executor has one thread, this submit waits behind the current
		    	// call(), which is about to return.
		    	m_taskfuture = m_tasksubmitter.submit(callable);
		    	// A null future means the executor is shut down. The popped task will never run,
		    	// so its count is released here.
		    	if(m_taskfuture == null)
	            	m_tasktracker.decrease();
			}
		}
		
		// Releases the count of the task that just finished. Together with the increase in addTask
		// this keeps the tracker equal to the number of unfinished tasks.
		m_tasktracker.decrease();
		
		logger.debug("runTask...done");
	}
    
	//合并线程任务
	private void addTask(Callable<Boolean> callable){
		// Every added task raises the tracker first. runTask or the null-future branch lowers it
		// again.
		String clsname = callable.getClass().getName();
		logger.debug("addTask : " + clsname);
		
		m_tasktracker.increase();
		
    	{
			synchronized (m_tasklist) {
				// Submits straight away only when nothing is queued and nothing is running.
				// Example: ConnectTask is running and a UserLogonTask arrives, so the logon is
				// appended and starts when ConnectTask calls runTask.
				if(m_tasklist.isEmpty() && !m_running)
				{
					m_running = true;
			    	m_taskfuture = m_tasksubmitter.submit(callable);
			    	if(m_taskfuture == null)
		            	m_tasktracker.decrease();
				}else{
					// Duplicates are not filtered here; containTask is available but addTask does
					// not call it.
					m_tasklist.add(callable);
				}
			}
    	}
		
		logger.debug("addTask : " + clsname + " done");
	}
	
    //同步连接
    private synchronized void submitConnectTask()
    {
    	// Skips the task when already connected. While a connect is queued but not yet done,
    	// m_connected is still false, so another call queues a second ConnectTask, which then
    	// finds itself connected and does nothing.
    	if(!isConnected())
    		addTask(new ConnectTask());
    }
    
    //同步断开连接
    private synchronized void submitDisconnTask()
    {
    	// Always queued, even when no session exists; DisconnTask checks this itself.
    	addTask(new DisconnTask());
    }
    
    //同步断开时销毁连接
    private synchronized void submitDestoryTask()
    {
    	addTask(new DestoryTask());
    }
    
    //保持活动连接
    public void submitActiveTask()
    {
    	// A heartbeat is queued only when no task is pending, so heartbeats never accumulate
    	// behind slow connects.
    	if(getTaskTracker().count() == 0)
    		addTask(new ActiveTask());
    }
    
    //提交用户登录
    public void submitUserLogonTask()
    {
    	{ 
    		// The connect is queued before the logon, so on the single thread the logon always
    		// runs after a connect attempt.
    		submitConnectTask();
    	
        	User user = m_application.getCurrentUser();
        	// Reads the stored credentials of the current user. Nothing is queued when push logon
        	// has already succeeded or no user is set.
        	if(!m_application.isPushLogined() && user != null)
        	{
        		String account = user.getUserAccount();
        		String encpass = user.getUserEncpass();
        		int vercode = m_application.getAppVerCode();
        		int userrole = m_application.getUserRole();
        		UserLogonReq userlogon = new UserLogonReq(account, encpass, String.valueOf(vercode), userrole);
        		
        		addTask(new UserLogonTask(userlogon));
        	}
        }
    }
    
    //提交消息通讯
    public void submitMessageTask(MessageReq message)
    {
    	{
    		submitUserLogonTask();
    	
	    	// The message is queued only once push logon has already succeeded. Otherwise only the
	    	// logon is queued and this request is not sent, while its copy stays in the message
	    	// cache written by onEventMainThread(EventMessageSendReq).
	    	if(m_application.isPushLogined()){
	    		addTask(new MessageTask(message));
	    	}
    	}
    }
    
    //提交阅读通讯
    public void submitReadedTask(String fromid)
    {
    	{
    		submitUserLogonTask();
    	
	    	if(m_application.isPushLogined()){
	    		addTask(new ReadedTask(fromid));
	    	}
    	}
    }
    
    //用来执行任务
    public class TaskSubmitter
    {
    	/**
    	 * Holds the service so that submit can reach its executor.
    	 */
    	final MainerService m_service;
    	public TaskSubmitter(MainerService service)
        {
    		m_service = service;
        }
    	//内部使用
    	public Future<Boolean> submit(Callable<Boolean> task)
        {
    		// Returns null when the executor has stopped or the task is null. addTask and runTask
    		// treat null as "will not run" and release the tracker count.
    		Future<Boolean> result = null;
            if (!m_service.getExecutorService().isTerminated() 
            		&& !m_service.getExecutorService().isShutdown()
                    && task != null)
            {
                result = m_service.getExecutorService().submit(task);
            }
            return result;
        }
    }
    
    //用来统计任务数
    public class TaskTracker
    {
    	/**
    	 * Public field. increase and decrease update it through getTaskTracker(), which returns
    	 * this same instance, so they lock on this tracker.
    	 */
    	public int m_count;
    	final MainerService m_service;
        public TaskTracker(MainerService service)
        {
        	m_service = service;
        	m_count = 0;
        }
        //内部使用
        public void increase()
        {
            // Synchronizing on the tracker keeps the count correct when addTask runs on an
            // EventBus or timer thread while runTask runs on the executor.
            synchronized(m_service.getTaskTracker()) {
                m_service.getTaskTracker().m_count++;
                logger.info("--> Incremented task count to " + m_count);
            }
        }
        //内部使用
        public void decrease()
        {
            synchronized(m_service.getTaskTracker()) {
                m_service.getTaskTracker().m_count--;
                logger.info("--> Decremented task count to " + m_count);
            }
        }
        //内部使用
        public int count()
        {
            return m_service.getTaskTracker().m_count;
        }
    }
    
    //连接异步线程
    private class ConnectTask implements Callable<Boolean>
    {
    	/**
    	 * Connect attempt on the executor thread. It blocks until the engine's connect returns.
    	 */
    	final MainerService m_service;
    	private ConnectTask()
        {
    		m_service = MainerService.this;
        }
    	@Override
    	public Boolean call() 
    	{
    		logger.debug("connecttask-begin");
    		
    		if(!m_service.isConnected())
    		{
        		// Reads the push host and port at call time, so new addresses stored by the
        		// dispatch handler take effect on the next connect.
        		String pushhost = m_service.getMainerApplication().getPushServerHost();
	    		int pushport = m_service.getMainerApplication().getPushServerPort();
	    		// Stored on the engine so that ActiveTask's reconn can reuse the same address.
	    		m_service.getEngine().setHostPort(pushhost, pushport);
	    		boolean connected = m_service.getEngine().connect(pushhost, pushport);
	    		logger.info("connecttask-connected(" + pushhost + "," + pushport + ") : " + connected);
	    		// Records the result directly; onOpen also sets the flag when the session opens.
	    		m_service.setConnected(connected);
    		}
    		logger.debug("connecttask-end");
    		
    		// Chains to the next queued task. Without this call the queue would stall after the
    		// first task.
    		runTask();
    		
    		return true;
    	}
    }
    
    //保持活动连接异步线程
    private class ActiveTask implements Callable<Boolean>
    {
    	/**
    	 * Heartbeat task. It sends an active frame when both the service flag and the session
    	 * report connected, and otherwise reconnects through the engine using the address stored
    	 * by ConnectTask.
    	 */
    	final MainerService m_service;
    	private ActiveTask()
        {
    		m_service = MainerService.this;
        }
    	@Override
    	public Boolean call() 
    	{
    		logger.debug("activetask-begin");
    		
    		if(m_service.isConnected() && m_service.getClientSession() != null 
    				&& m_service.getClientSession().isConnected())
    		{
    			logger.debug("activetask-sendactive");
    			m_service.getClientSession().active();
    		}
    		else
    		{
    		    logger.debug("activetask-reconnect");
    			//重新连接
                boolean connected = m_service.getEngine().reconn();
	    		logger.debug("activetask-reconnect(" + m_service.getEngine().getHostPort() + ") : " + connected);
	    		
    		}
    		
    		logger.debug("activetask-end");
    		
    		runTask();
    		
    		return true;
    	}
    }
    
    //用户登录异步线程
    private class UserLogonTask implements Callable<Boolean>
    {
    	/**
    	 * Sends the logon frame only when a session is connected; otherwise the attempt is
    	 * dropped. The logged-on flag is set later by onReceive(UserLogonRes) when the result is
    	 * 0.
    	 */
    	final MainerService m_service;
    	UserLogonReq m_userlogon;
    	private UserLogonTask(UserLogonReq userlogon)
        {
    		m_service = MainerService.this;
    		m_userlogon = userlogon;
        }
    	@Override
    	public Boolean call() 
    	{
    		logger.debug("userlogontask-begin");
    		
    		if(m_service.getClientSession() != null 
    				&& m_service.getClientSession().isConnected())
    			m_service.getClientSession().sendUserLogon(m_userlogon);
    		
    		logger.debug("userlogontask-end");
    		
    		runTask();
    		
    		return true;
    	}
    }
    
    //用户发送聊天消息异步线程
    private class MessageTask implements Callable<Boolean>
    {
    	/**
    	 * Sends one chat message on the executor. Confirmation comes back as a MessageRes, which
    	 * becomes EventMessageSended.
    	 */
    	final MainerService m_service;
    	MessageReq m_message;
    	private MessageTask(MessageReq message)
        {
    		m_service = MainerService.this;
    		m_message = message;
        }
    	@Override
    	public Boolean call() 
    	{
    		logger.debug("messagetask-begin");
    		
    		if(m_service.getClientSession() != null 
    				&& m_service.getClientSession().isConnected())
    			m_service.getClientSession().sendMessage(m_message);
    		
    		logger.debug("messagetask-end");
    		
    		runTask();
    		
    		return true;
    	}
    }
    
    //用户阅读聊天消息异步线程
    private class ReadedTask implements Callable<Boolean>
    {
    	/**
    	 * Tells the server that messages from fromid were read. It is queued after each received
    	 * message.
    	 */
    	final MainerService m_service;
    	String m_fromid;
    	private ReadedTask(String fromid)
        {
    		m_service = MainerService.this;
    		m_fromid = fromid;
        }
    	@Override
    	public Boolean call() 
    	{
    		logger.debug("readedtask-begin");
    		
    		if(m_service.getClientSession() != null 
    				&& m_service.getClientSession().isConnected())
    			m_service.getClientSession().readed(m_fromid);
    		
    		logger.debug("readedtask-end");
    		
    		runTask();
    		
    		return true;
    	}
    }
    
    //用户断开连接异步线程
    private class DisconnTask implements Callable<Boolean>
    {
    	/**
    	 * Closes the session the client session holds; the engine handles a session that is
    	 * already gone.
    	 */
    	final MainerService m_service;
    	private DisconnTask()
        {
    		m_service = MainerService.this;
        }
    	@Override
    	public Boolean call() 
    	{
    		logger.debug("disconntask-begin");
    		
    		if(m_service.getEngine() != null 
    				&& m_service.getClientSession() != null)
    		{
    			m_service.getEngine().disconn(
    					m_service.getClientSession().getSession());
    		}
    			
    		logger.debug("disconntask-end");
    		
    		runTask();
    		
    		return true;
    	}
    }
    
    //用户销毁连接异步线程
    private class DestoryTask implements Callable<Boolean>
    {
    	/**
    	 * Destroys the engine. It is queued only by shutdown, after DisconnTask.
    	 */
    	final MainerService m_service;
    	private DestoryTask()
        {
    		m_service = MainerService.this;
        }
    	@Override
    	public Boolean call() 
    	{
    		logger.debug("destorytask-begin");
    		
    		if(m_service.getEngine() != null)
    		{
    			m_service.getEngine().destory();
    		}
    			
    		logger.debug("destorytask-end");
    		
    		runTask();
    		
    		return true;
    	}
    }
    
    //PUSH处理接口
    public class PushClientAndroidListener implements PushClientListener
    {
    	/**
    	 * Receives engine callbacks on the I/O side. Most handlers first refresh m_connectstamp so
    	 * that KeepAlive sees live traffic.
    	 */
    	final MainerService m_service;
    	public PushClientAndroidListener()
        {
    		m_service = MainerService.this;
        }
		@Override  
		public void onError(IoSession session, Throwable cause) { 
			
			logger.error("Error:" + cause.getMessage());
		}
		
		@Override
		public void onClose(IoSession session) { 
			
			// Clearing the session and both flags makes the next KeepAlive queue a fresh connect
			// and logon.
			m_service.getClientSession().setSession(null);
			
			//更新连接状态
			m_service.setConnected(false);
			m_application.setPushLogined(false);
		}
		
		@Override
		public void onOpen(IoSession session) { 
		
			// Stores the live session so that the tasks can send through getClientSession().
			m_service.getClientSession().setSession(session);
			
			//更新连接状态
			m_service.setConnected(true);
		}	
		
		@Override
		public MessageRes onReceive(IoSession session, MessageReq entity) { 
			
			//启动心跳，设置连接时间
			m_service.setConnTimeStamp();
			
			logger.info("普通消息请求 : " + entity.getSeqNo() + "," + entity.getFromId() + "," + entity.getCreateTime());
			
			// The sender's seqno is echoed back in MessageRes so the server can match the
			// acknowledgement.
			int seqno = entity.getSeqNo();
			String fromid = entity.getFromId();
			int time = entity.getCreateTime();
			byte[] msgdata = entity.getMsgData();
			byte type = entity.getType();
			
			// Decodes and publishes the message before the ack is returned. A failure in
			// procMessage throws out of this callback before the ack.
			procMessage(String.valueOf(seqno), fromid, time, type, msgdata);
			
			//发送已读消息
			submitReadedTask(fromid);
			
			//返回请求响应
			return new MessageRes(seqno, entity.getFromId());
		}		
		
		@Override
		public KickoffRes onReceive(IoSession session, KickoffReq entity) { 
			
			//启动心跳，设置连接时间
			m_service.setConnTimeStamp();
			
			logger.info("踢出消息请求 : " + entity.getUserId()
					+ "," + entity.getReason());
			
			//返回请求响应
			return new KickoffRes(entity.getSeq());
		}		
		
		@Override
		public ReadedReq onReceive(IoSession session, UnReadMsgListRes entity) { 
			
			//启动心跳，设置连接时间
			m_service.setConnTimeStamp();
			
			logger.info("离线消息请求 : " + entity.getSeq() + "," + entity.getFromId());
			
			String fromid = entity.getFromId();
			List<UnReadMsgListRes.Item> list = entity.getList();
			// Offline messages are processed one by one. A single ReadedReq for the sender is
			// returned after all of them.
			if(list != null && list.size() > 0)
			{
				for(UnReadMsgListRes.Item item : list)
				{
					String seqno = item.fromAvatar;
					int time = item.createTime;
					byte type = item.type;
					byte[] msgdata = item.msgData;
					
					procMessage(seqno, item.fromId, time, type, msgdata);
				}
			}
			
			//返回请求响应
			return new ReadedReq(fromid);
		}		
		
		@Override
		public void onReceive(IoSession session, MessageRes entity) { 
			
			//启动心跳，设置连接时间
			m_service.setConnTimeStamp();
			
			logger.info("普通消息响应 : " + entity.getSeqNo() + "," + entity.getFromId());

			//更新队列
			EventBus.getDefault().post(new EventMessageSended(
					String.valueOf(entity.getSeqNo()), 1, "发送成功"));
			
		}	
		
		@Override
		public void onReceive(IoSession session, ActiveRes entity) { 
			
			//启动心跳，设置连接时间
			m_service.setConnTimeStamp();
			
			logger.info("心跳消息响应 : " + entity.getSeq());

		}
		
		@Override
		public void onReceive(IoSession session, UserLogonRes entity) { 
			
			//启动心跳，设置连接时间
			m_service.setConnTimeStamp();
			
			int result = entity.getResult();
			logger.info("登录消息响应 : " + result + "," + entity.getServerTime());
			
			// Only result 0 marks push logon done. Any other value leaves the flag false, so the
			// next KeepAlive tries again.
			if(result == 0)
				m_application.setPushLogined(true);
			
		}	
		
		@Override
		public void onReceive(IoSession session, ReadedRes entity) { 
			
			//启动心跳，设置连接时间
			m_service.setConnTimeStamp();
			
			logger.info("已读消息响应 : " + entity.getSeq());
			
		}
		
		@Override
		public void onReceive(IoSession session, UnReadMsgCntRes entity) { 
			
			//启动心跳，设置连接时间
			m_service.setConnTimeStamp();
			
			logger.info("未读消息总数响应 : " + entity.getSeq());
			
		}
		
		private void procMessage(String seqno, String fromid, int time, byte type, byte[] msgdata){
			// The payload must be non-empty. Voice (type 2) needs more than 4 bytes, because the
			// first 4 bytes hold the duration. Example: a 4-byte voice payload is dropped.
			if(msgdata != null 
					&& ((msgdata.length > 0 && type != 2) || (msgdata.length > 4 && type == 2)))
			{
				MessageItem item = new MessageItem();
				item.setComed(true);
				item.setReaded(false);
				item.setEventId(seqno);
				item.setHolderId(m_application.getCurrentUserId());
				// The sender id must be numeric; a non-numeric fromid throws NumberFormatException
				// here.
				item.setUserId(Long.parseLong(fromid));
				// The server sends the time in seconds; it is stored in milliseconds. Example:
				// 1000 becomes 1000000.
				item.setTime(time*1000L);
				item.setType(type);
				item.setSequence(seqno);
				String data = null;
				// Types 1, 3, 4 and 9 carry UTF-8 text. Any other type except 2 is published with
				// null data.
				if(type == 1 || type == 3 
						|| type == 4 || type == 9){
					data = getUTF8String(msgdata);
				}else if(type == 2){
					//前4字节为音频时长
					byte[] tdata = new byte[4];
					System.arraycopy(msgdata, 0, tdata, 0, 4);
					// Big-endian duration: the bytes 00 00 00 07 give 7, which is stored as the
					// extra string "7".
					int timelen = MainerService.bytesToInt2(tdata, 0);
					item.setExtra(String.valueOf(timelen));
					//音频文件
					byte[] adata = new byte[msgdata.length-4];
					System.arraycopy(msgdata, 4, adata, 0, msgdata.length-4);
					// The audio bytes go to a file path supplied by the application, and the
					// item's data holds that path instead of the bytes.
					data = m_application.getUserAudioFilePath();
					FileIoUtil.writeFile(adata, data);
				}
				item.setData(data);
				
				//通知UI
				EventBus.getDefault().post(new EventMessageReceive(item));  
            }
		}
		
		@Override
		public void onReceive(IoSession session, TimeRes entity) { 
			logger.info("授时响应 : " + entity.getSeq());
			int time = entity.getServerTime();
			if(time > 0){
				//设置手机时间
				try {
					// The server time is in seconds. Setting the system clock needs privileges
					// apps do not normally hold, and any exception is ignored. This handler does
					// not refresh m_connectstamp.
					SystemClock.setCurrentTimeMillis((long)time*1000);
				} catch (Exception e) {
				}
			}
		}
	}
    
    //用于接收网络变化
    public void onEventBackgroundThread(EventConnectivityChange event) 
    {  
    	// Delivered on an EventBus background thread. It is ignored in debug mode, so there the
    	// timers keep their startup state.
    	logger.info("EventConnectivityChange");
    	
    	if(event != null 
    			&& !m_application.isDebugMode())
    	{
    		boolean isactive = event.isActive();
    		boolean ismobile = event.isMobile();
    		boolean iswifi = event.isWifi();
    		m_application.setNetState(iswifi, ismobile);
    		// Network up: marks the app connected, runs one probe right away on a new thread,
    		// queues the push logon and restarts the three schedulers, whose guards keep them from
    		// duplicating.
    		if(isactive){
    			m_application.setConnected(true);
    			// Runs the probe now instead of waiting for the scheduler's 20-second initial
    			// delay.
    			new Thread(connectivity).start();
    			submitUserLogonTask();
    			startup_connectivity();
    			startup_keepalive();
    			startup_cache();
    			
    			//设置Task对象AccessToken，若存在则无需申请
        		if(StringUtils.IsEmpty(m_application.getToken()))
    			{    			
        			User user = m_application.getCurrentUser();
    				if(user != null && !user.isAnonymousLogin())
    				{ 
    					String account = user.getUserAccount();
            			String encpass = user.getUserEncpass();
            			EventBus.getDefault().post(new EventUserAuthorizeReq(account, encpass, true));
    				}else{//申请匿名用户登录
    					// Without a token, a stored password user is re-authorized in the
    					// background, and anonymous users or a missing user get an anonymous
    					// logon.
    					EventBus.getDefault().post(new EnventUserAnonymouslogonReq(true));
    				}
            	}
    		}else{
    			// Network down: marks the app disconnected, queues a disconnect and stops the
    			// probe, heartbeat and retry schedulers. The alarm heartbeat keeps firing.
    			m_application.setConnected(false);
    			submitDisconnTask();
    			shutdown_connectivity();
    			shutdown_keepalive();
    			shutdown_cache();
    		}
    	}
    }
    
    //用于申请刷新会话键值
    public void onEventMainThread(EventRefreshTokenReq event)
    {
    	// Asks the auth server for a new access token using the stored account and app type.
    	logger.info("EventRefreshTokenReq");
    	
    	if(event != null 
    			&& !m_application.isDebugMode())
    	{
        	SmartParams params = new SmartParams();
        	params.put("username", m_application.getUserAccount());
            params.put("usertype", m_application.getAppType());
            
    		String url = m_application.getAuthServerURL() + "/um/login/token";
    		
    		m_smartclient.post(url, params, new SmartCallback<AccountLoginToken>(){
				@Override
				public void onSuccess(int statusCode, AccountLoginToken result) {	
					// A response without data is ignored, and the old token stays until it is
					// replaced.
					if(result.getData() != null)
	            	{
	                    String token = result.getData().getAccesstoken();
	                    long ttl = result.getData().getEmpiretime();
	                    
	                    // A new token is kept only when it is non-empty and its expiry is still
	                    // ahead. Example: an expiry equal to now minus 1 is discarded.
	                    if(StringUtils.NotEmpty(token) && ttl > System.currentTimeMillis())
	                    {
		                    m_application.setToken(token, ttl);
	                    }
	            	}
				}
				@Override
				public void onFailure(int statusCode, String message) {
					logger.error("failure : " + statusCode + "," + message);

				}
    		}, AccountLoginToken.class, false, false);
    	}
    }
    
    //用于申请更新地址分发
	public void onEventMainThread(EventUpdateDispatchReq event){
		// Server address dispatch. Depending on the state it answers from what is already stored,
		// jumps straight to a background logon, or queries /gslb/servers and then reports success.
		logger.info("EventUpdateDispatchReq");
		// Account and encpass are required; a missing one is answered with code 0 and no other
		// context.
		if(event == null || StringUtils.IsEmpty(event.getAccount()) || StringUtils.IsEmpty(event.getEncpass())){
			EventBus.getDefault().post(new EventUpdateDispatchRes(0, "参数错误"));
			return;
		}
		//获取登录账号密码
		final String account = event.getAccount();
		final String encpass = event.getEncpass();
		final boolean anonymous = event.isAnonymous(); //条件判断用
		final boolean background = event.isBackground();//标示后台重登录
		final String dispurl = m_application.getDispServerURL();
		// The inner channel switches the chat configuration before any network check, so offline
		// and debug paths see the change too.
		if(m_application.isInnerChannel()){//内网使用
			m_application.setHuanxin_config("xbdedutest");
		}
		//检查网络连接
		if(!m_application.isConnected()){
			// Offline, it reports success with the addresses already stored, so the caller can
			// continue to a local logon.
			EventBus.getDefault().post(new EventUpdateDispatchRes(1, "请求成功", account, encpass, anonymous, background));
			return;
		}
		// A background re-logon skips dispatch and goes straight to authorization. Anonymous users
		// go to the anonymous logon below instead.
		if(background && !anonymous){//启动后台登录
			EventBus.getDefault().post(new EventUserAuthorizeReq(account, encpass, background));
			return;
		}
		if(background && anonymous){
			EventBus.getDefault().post(new EnventUserAnonymouslogonReq(background));
			return;
		}
		//debug
		if (m_application.isDebugMode()) {
			EventBus.getDefault().post(new EventUpdateDispatchRes(1, "请求成功", account, encpass, anonymous, background));
			
		}else{
			
			//调用接口获取url
			SmartParams params = new SmartParams();
			params.put("username", account);
			params.put("apptype", m_application.getAppType());
			params.put("appvercode", m_application.getAppVerCode());
			String url = dispurl + "/gslb/servers";
			//验证返回
			m_smartclient.get(url, params, new SmartCallback<GslbServers>(){
	            
				@Override
	            public void onSuccess(int statusCode, GslbServers result) {
					// A response without data posts nothing, so the caller gets no result event.
					if(result.getData() != null){
	            		String auth = result.getData().getAuthURL();
	            		String apis = result.getData().getApisURL();
	            		String file = result.getData().getFileURL();
	            		String pushhost = result.getData().getPushHost();
	            		int pushport = result.getData().getPushPort();
	
	            		// All five values must be present and the port positive before any are
	            		// stored. Otherwise the old addresses remain, and success is still
	            		// reported.
	            		if(StringUtils.NotEmpty(auth) && StringUtils.NotEmpty(apis) && StringUtils.NotEmpty(file)
	            				&& StringUtils.NotEmpty(pushhost) && pushport > 0){
	            			//暂存登录信息
	            			m_application.setServerURL(apis, auth, file, pushhost, pushport);
	            		}
	            		
	            		EventBus.getDefault().post(new EventUpdateDispatchRes(1, "请求成功", account, encpass, anonymous, background));
	            	}
	            }
	            @Override
	            public void onFailure(int statusCode, String message) {
	                logger.error("failure : " + statusCode + "," + message);
	                
	                EventBus.getDefault().post(new EventUpdateDispatchRes(0, message, account, encpass, anonymous, background));
	            }
			}, GslbServers.class, null, false, false);
		}
	
	}
    
	//用于申请用户鉴权
	public void onEventMainThread(EventUserAuthorizeReq event){
		// First logon step: asks the auth server for a nonce, which EventUserLogonReq mixes into
		// the credentials.
		logger.info("EventUserAuthorizeReq");
		if(event == null || StringUtils.IsEmpty(event.getAccount()) || StringUtils.IsEmpty(event.getEncpass())){
			EventBus.getDefault().post(new EventUserAuthorizeRes(0, "参数错误"));
			return;
		}
		//获取登录账号密码
		final String account = event.getAccount();
		final String encpass = event.getEncpass();
		final boolean background = event.isBackground();//标示后台重登录
		
		//检查网络连接
		if(!m_application.isConnected()){
			// Offline and debug reply with the fixed nonce "1000", so the next step can proceed
			// without the server.
			EventBus.getDefault().post(new EventUserAuthorizeRes(1, "请求成功", account, encpass, "1000", background));
			return;
		}

		//debug
		if (m_application.isDebugMode()) {
			EventBus.getDefault().post(new EventUserAuthorizeRes(1, "请求成功", account, encpass, "1000", background));
			
		}else{
			SmartParams params = new SmartParams();
			params.put("username", account);
			params.put("usertype", m_application.getAppType());
			params.put("apptype", m_application.getAppType());
			
			String url = m_application.getAuthServerURL() + "/um/login/authorize";

			m_smartclient.post(url, params, new SmartCallback<AccountLoginAuthorize>(){
	            
				@Override
	            public void onSuccess(int statusCode, AccountLoginAuthorize result) {
					if(result.getData() != null){
						//保存Nonce
						String nonce = result.getData().getNonce();
						
						// A background logon chains straight to EventUserLogonReq with whatever
						// nonce came back. If the nonce is empty, that handler answers with a
						// parameter error.
						if(background){//调用
						    EventBus.getDefault().post(new EventUserLogonReq(nonce, account, encpass, background));
						}else if(StringUtils.NotEmpty(nonce)){
							//通知
							EventBus.getDefault().post(new EventUserAuthorizeRes(1, "请求成功", account, encpass, nonce, background));
						}else{
							//可能有问题
		            		EventBus.getDefault().post(new EventUserAuthorizeRes(0, "返回数据错误", account, encpass, null, background));
		            	}
	            	}
	            }
	            @Override
	            public void onFailure(int statusCode, String message) {
	                logger.error("failure : " + statusCode + "," + message);
	                
	                EventBus.getDefault().post(new EventUserAuthorizeRes(0, message, account, encpass, null, background));
	            }
			}, AccountLoginAuthorize.class, null, false, false);
		}
	}
	
	public void onEventMainThread(EventLoginHuanXinReq event){
		if(event != null && !StringUtils.IsEmpty(event.getUserName()) 
				&& !StringUtils.IsEmpty(event.getPasswrod())){
			String userName = event.getUserName();
			String password = event.getPasswrod();
			logger.info("EventLoginHuanXinReq:"+userName);
			
			// Starts the retry timer only when none is running. A request during a retry is
			// ignored, even for another user.
			if(loginTimer == null){
				loginTimer = new Timer();
				loginTask = new LoginHuanXinTask(userName, password);
				// The first attempt runs at once, then every 10 seconds until LoginHuanXinTask
				// cancels the timer.
				loginTimer.scheduleAtFixedRate(loginTask, 0, 10000);
			}
		}else{
			EventBus.getDefault().post(new EventLoginHuanXinRes(0,"登录环信失败:账号或密码为空"));
		}
	}
	
	//用于申请用户登录
	public void onEventMainThread(EventUserLogonReq event)
	{
		// Password logon. It needs the account, encpass and the nonce from the authorize step.
		logger.info("EventUserLogonReq");
		if(event == null || StringUtils.IsEmpty(event.getAccount()) 
				|| StringUtils.IsEmpty(event.getEncpass()) || StringUtils.IsEmpty(event.getNonce()))
		{
			EventBus.getDefault().post(new EventUserLogonRes(0, "参数错误"));
			
			return;
		}
		//获取登录账号密码
		final String account = event.getAccount();
		final String encpass = event.getEncpass();
		final String nonce = event.getNonce();
		final boolean background = event.isBackground();//标示后台重登录
		
		//检查网络连接
		if(!m_application.isConnected())
		{
			// Offline logon: succeeds when a stored user with this account has the same encpass,
			// and marks that user active and logged in without contacting any server.
			User user = m_application.getUserByAccount(account);
			if(user != null && encpass.equals(user.getUserEncpass()))
			{
				user.setActive(true);
				m_application.setUser(user);
				m_application.setUserLogined(true);
				//通知成功
            	EventBus.getDefault().post(
    					new EventUserLogonRes(1, "登录成功", false, background));
			}else{
				//通知失败
            	EventBus.getDefault().post(
    					new EventUserLogonRes(0, "登陆失败,请检查网络", false, background));
			}
			return;
		}
		
		// Debug logon against a built-in default user that is created on first use. Because it is
		// new, that first logon also sets needchgpass to true.
		if(m_application.isDebugMode())
		{
			long dftuserid = 999999L;
			String dftaccount = "123";
			String dftpassword = DigestCoder.getHexString( DigestCoder.Digest("MD5", "123") );
			String dftmobile = "13000000000";
			
			//保存属性
			boolean needchgpass = false;
			
			User user = m_application.getUser(dftuserid);
			if(user == null)
			{
				user = new User();
				user.setUserId(dftuserid);
				user.setUserAccount(dftaccount);
				user.setUserEncpass(dftpassword);
				user.setUserMobile(dftmobile);
				needchgpass = true;
			}
			
			// Both the account and the encoded password must match the default user's stored
			// values.
			if(account.equals(user.getUserAccount()) && encpass.equals(user.getUserEncpass()))
			{
				user.setNeedChgPass(needchgpass);
				user.setActive(true);
				user.setFreshman(false);
				m_application.setUser(user);
				m_application.setUserLogined(true);
				
				submitConnectTask();
		    	submitUserLogonTask();
		    	
		    	if(!background)
		    		EventBus.getDefault().post(new EventUserLogonRes(1, "登录成功", needchgpass, background));
			}
			else
			{
				EventBus.getDefault().post(new EventUserLogonRes(0, "账号或密码错误,请检查错误", background));
			}
		}
		else
		{
			//暂存登录账号密码
			String key = account + ":" + nonce + ":" + encpass;
			// The server checks a hex MD5 of account, nonce and encpass joined by colons, so the
			// encpass itself is not sent. Example: "a", "n" and "e" are digested as "a:n:e".
			String cred = DigestCoder.getHexString( DigestCoder.Digest("MD5", key) );
			String clientId = m_application.getGtClientId();
			logger.info("clientId"+clientId);
			
			SmartParams params = new SmartParams();
	        params.put("username", account);
	        params.put("usertype", m_application.getAppType());
	        params.put("apptype", m_application.getAppType());
	        params.put("ostype", "android");
	        params.put("credentials", cred);
	        // The client id of the third-party push is sent only when present.
	        if(!StringUtils.IsEmpty(clientId) && !StringUtils.IsNull(clientId))
	        	params.put("getuiclientid", clientId);
	        
			String url = m_application.getAuthServerURL() + "/um/login/signin";
			
			m_smartclient.post(url, params, new SmartCallback<AccountLoginSignin>(){

				@Override
				public void onSuccess(int statusCode, AccountLoginSignin result) {			
					if(result.getData() != null)
	            	{
						long userid = result.getData().getUserid();
						String token = result.getData().getAccesstoken();
						String mobile = result.getData().getMobilephone();
						String logourl = result.getData().getHeadfile();
						boolean chgpass = result.getData().isChangepasswd();
						long ttl = result.getData().getExpiretime();
						String realname = result.getData().getRealname();
						String nickname = result.getData().getNickname();
						String gender = result.getData().getGender();
						int credit = result.getData().getCredits();
						
						// Accepted only with a positive user id, a token and an expiry in the
						// future; otherwise the logon is reported as a data error.
						if(userid > 0 && StringUtils.NotEmpty(token) && ttl > System.currentTimeMillis())
	            		{
			            	User user = m_application.getUser(userid);
			            	if(user == null)
			            	{
			            		user = new User();
			            	}
			            	user.setUserId(userid);
			            	user.setUserAccount(account);
			            	user.setUserEncpass(encpass);
			            	user.setUserMobile(mobile);
			            	user.setUserLogoURL(logourl);
			            	user.setNeedChgPass(chgpass);
			            	user.setUserRealName(realname);
			            	user.setUserNickName(nickname);
			            	user.setUserGender(gender);
			            	user.setUserCredits(credit);
			            	user.setUserToken(token);
			            	
			            	user.setActive(true);
			            	user.setFreshman(false);
			            	
			            	user.setThirdLogin(false);
			            	user.setAnonymousLogin(false);
			            	user.setUserLogin(true);
			            	
			            	m_application.setUser(user);
			            	m_application.setToken(token, ttl);
			            	m_application.setUserLogined(true);
			            	
			            	// Push connect and logon are queued right after the user is stored, so
			            	// they use the new credentials.
			            	submitConnectTask();
			    	    	submitUserLogonTask();
			    	    
			    	    	if(!background)
			    	    	{			    	    	
			    	    		//更新用户信息
			    	    		EventBus.getDefault().post(new EventLoadUserData(userid, 1));
			    	   			EventBus.getDefault().post(new EventUserLogonRes(1, "登录成功", chgpass, background));
			    	   			
			    	   			//执行环信登录
			    				String userId = String.valueOf(user.getUserId());
			    				// The chat password is a hex MD5 of the user id followed by a
			    				// fixed suffix, built the same way on every logon path.
			    				String userPwd = DigestCoder.getHexString( DigestCoder.Digest("MD5", user.getUserId()+"HUANXIN_PASSWORD_SALT") );
			    				// The chat logon request is posted 5 seconds later on a one-shot
			    				// Timer thread; this foreground path is the only one that starts
			    				// it.
			    				new Timer().schedule(new TimerTask(){  
			    		            public void run() {  
			    		            	 EventBus.getDefault().post(new EventLoginHuanXinReq(userId, userPwd));
			    		            }   
			    		       }, 5000);
			    	    	}
	            		}else{
		            		//通知失败
		            		EventBus.getDefault().post(
		            				new EventUserLogonRes(0, "返回数据错误", background));
	            		}
	            	}
	            }
				@Override
	            public void onFailure(int statusCode, String message) {
	                logger.error("failure : " + statusCode + "," + message);
	                
	                EventBus.getDefault().post(new EventUserLogonRes(0, message, background));
	            }
			}, AccountLoginSignin.class, null, false, false);
		}
	}
	
	//用于申请用户注销
	public void onEventMainThread(final EventUserLogoutReq event){
		// Logout clears notifications and queues a push disconnect in both modes. The non-debug
		// path also logs out of chat, turns the stored user into an anonymous user and calls
		// signout.
		logger.info("EventUserLogoutReq");
		if(event == null){
			EventBus.getDefault().post(new EventUserLogoutRes(0, "参数错误"));
			return;			
		}
		m_application.notifierCancelAll();
		submitDisconnTask();
		if(m_application.isDebugMode()){
			EventBus.getDefault().post(new EventUserLogoutRes(1, "注销成功"));
		}else{
			EMChatManager.getInstance().logout();
			//用户切换为匿名用户
			User user = m_application.getCurrentUser();
			if(user == null)
			{
            	user = new User();
			}
        	// The current user record is reused, so its user id survives. A new User gets that
        	// class's default id.
        	user.setAnonymousLogin(true);
        	user.setUserLogin(false);
        	user.setThirdLogin(false);
    		user.setUserAccount(m_application.getAnonyId());
        	user.setUserEncpass("e10adc3949ba59abbe56e057f20f883e");
        	user.setActive(true);
	    	
        	// The token is cleared locally before signout is sent.
        	m_application.setToken(null, 0);
            m_application.setAnonymLogined(true);
        	
        	m_application.setUser(user);
			final long userid = user.getUserId();
			// 用户点击了注销按钮
			SmartParams params = new SmartParams();
	        params.put("username", m_application.getUserAccount());
			params.put("apptype", m_application.getAppType());
			
			String url = m_application.getAuthServerURL() + "/um/login/signout";
			
			//验证返回
			m_smartclient.post(url, params, new SmartCallback<Result>(){
	            @Override
	            public void onSuccess(int statusCode, Result result) {
	            	// Anonymous data is reloaded only when the kept user id is positive;
	            	// EventLoadUserData with action 2 clears the cached lists.
	            	if(userid > 0){//更新匿名数据
	            		EventBus.getDefault().post(new EventLoadUserData(userid, 2));
	            	}
	            	EventBus.getDefault().post(new EventUserLogoutRes(1, "注销成功"));
	            }
	            @Override
	            public void onFailure(int statusCode, String message) {
	                logger.error("failure : " + statusCode + "," + message);
	                
	                EventBus.getDefault().post(new EventUserLogoutRes(0, message));
	            }
			}, Result.class);

		}
	}
	
	//用于申请第三方用户登录
	public void onEventMainThread(EventUser3rdLogonReq event)
	{
		// Third-party logon. It needs the nickname, openid and opentype.
		logger.info("EventUser3rdLogonReq");
		if(event == null 
				|| StringUtils.IsEmpty(event.getNickname()) || StringUtils.IsEmpty(event.getOpenid()) 
				|| StringUtils.IsEmpty(event.getOpentype()))
		{
			EventBus.getDefault().post(new EventUser3rdLogonRes(0, "参数错误"));
			
			return;
		}
		//获取登录账号密码
		String nickname = event.getNickname();
		String openid = event.getOpenid();
		String opentype = event.getOpentype();
		String token = event.getToken();
		
		//暂存第三方
		m_application.setThirdToken(token);
		// The third-party token and type are stored before the network check, so they persist even
		// when this logon fails offline.
		m_application.setThirdType(opentype);
		
		//检查网络连接
		if(!m_application.isConnected())
		{
			EventBus.getDefault().post(new EventUser3rdLogonRes(0, "登陆失败,请检查网络"));
			
			return;
		}
		
		if(!m_application.isDebugMode())
		{
			//暂存登录昵称
			String clientId = m_application.getGtClientId();
			
			SmartParams params = new SmartParams();
	        params.put("nickname", nickname);
	        params.put("usertype", m_application.getAppType());
	        params.put("apptype", m_application.getAppType());
	        params.put("ostype", "android");
	        params.put("openid", openid);
	        params.put("opentype", opentype);
	        if(!StringUtils.IsEmpty(clientId) && !StringUtils.IsNull(clientId))
	        	params.put("getuiclientid", clientId);
	        
			String url = m_application.getAuthServerURL() + "/um/login/third/signin";
			
			m_smartclient.post(url, params, new SmartCallback<Account3rdLoginSignin>(){

				@Override
				public void onSuccess(int statusCode, Account3rdLoginSignin result) {			
					if(result.getData() != null)
	            	{
						long userid = result.getData().getUserid();
						String username = result.getData().getUsername();
						String token = result.getData().getAccesstoken();
						String mobile = result.getData().getMobilephone();
						String logourl = result.getData().getHeadfile();
						boolean chgpass = result.getData().isChangepasswd();
						long ttl = result.getData().getExpiretime();
						String realname = result.getData().getRealname();
						String nickname = result.getData().getNickname();
						String gender = result.getData().getGender();
						int credit = result.getData().getCredits();
						
						// Unlike the password logon, the expiry is not checked to be in the future
						// here.
						if(userid > 0 && StringUtils.NotEmpty(token))
	            		{
			            	User user = m_application.getUser(userid);
			            	if(user == null)
			            	{
			            		user = new User();
			            	}
			            	user.setUserId(userid);
			            	user.setUserAccount(username);
			            	user.setUserMobile(mobile);
			            	user.setUserLogoURL(logourl);
			            	user.setNeedChgPass(chgpass);
			            	user.setUserRealName(realname);
			            	user.setUserNickName(nickname);
			            	user.setUserGender(gender);
			            	user.setUserCredits(credit);
			            	user.setUserToken(token);
			            	
			            	user.setActive(true);
			            	user.setFreshman(false);
			            	
			            	user.setThirdLogin(true);
			            	user.setAnonymousLogin(false);
			            	user.setUserLogin(false);
			            	
			            	m_application.setUser(user);
			            	m_application.setToken(token, ttl);
			            	m_application.setThirdLogined(true);
			            	
			            	submitConnectTask();
			    	    	submitUserLogonTask();
			    	    	//登陆环信
			    	    	String usName = String.valueOf(user.getUserId());
			    	    	String psword = DigestCoder.getHexString( DigestCoder.Digest("MD5", user.getUserId()+"HUANXIN_PASSWORD_SALT") );
		    				// Same delayed chat logon as the password path, but it runs here for
		    				// every successful third-party logon.
		    				new Timer().schedule(new TimerTask(){  
		    		            public void run() {  
		    		            	EventBus.getDefault().post(new EventLoginHuanXinReq(usName, psword));
		    		            }   
		    		       }, 5000);
							
			    	    	//更新用户信息
			    	    	EventBus.getDefault().post(new EventLoadUserData(userid, 1));
			    			
	            			//通知成功
	            			EventBus.getDefault().post(
	            					new EventUser3rdLogonRes(1, "登录成功"));
	            		
						}else{
		            		//通知失败
		            		EventBus.getDefault().post(
		            				new EventUser3rdLogonRes(0, "返回数据错误"));
	            		}
	            	}
	            }
				@Override
	            public void onFailure(int statusCode, String message) {
	                logger.error("failure : " + statusCode + "," + message);
	                
	                EventBus.getDefault().post(new EventUser3rdLogonRes(0, message));
	            }
			}, Account3rdLoginSignin.class, null, false, false);
		}
	}
	
	//用于匿名登录
	public void onEventMainThread(EnventUserAnonymouslogonReq event){
		//检查网络连接
		if(!m_application.isConnected()){
			// Offline anonymous logon: turns the current or a new user into an anonymous user with
			// the device's anonymous id and the fixed encpass, clears the token and reports
			// success.
			User user = m_application.getCurrentUser();
        	if(user == null)
        	{
            	user = new User();
        	}
        	user.setAnonymousLogin(true);
        	user.setUserLogin(false);
        	user.setThirdLogin(false);
    		user.setUserAccount(m_application.getAnonyId());
        	user.setUserEncpass("e10adc3949ba59abbe56e057f20f883e");
        	user.setActive(true);
	    	
        	m_application.setToken(null, 0);
            m_application.setAnonymLogined(true);
        	m_application.setUser(user);
			
			EventBus.getDefault().post(
    				new EnventUserAnonymouslogonRes(1, "匿名登录成功"));
			return;
		}else if(!m_application.isDebugMode()){
			// Online, outside debug mode, it signs in anonymously on the API server, not the auth
			// server. In debug mode with a network, neither branch runs and no response is posted.
			SmartParams params = new SmartParams();
			params.put("usertype", m_application.getAppType());
			params.put("apptype", m_application.getAppType());
			params.put("ostype", "android");
			params.put("anonydevid", m_application.getAnonyId());
			String clientid = m_application.getGtClientId();
			if(StringUtils.NotEmpty(clientid))
				params.put("getuiclientid", clientid);
			
			String url = m_application.getApisServerURL() + "/um/login/anonym";
			
			m_smartclient.post(url, params, new SmartCallback<AnonymSignin>(){

				@Override
				public void onSuccess(int statusCode, AnonymSignin result) {			
					if(result.getData() != null)
	            	{
						long userid = result.getData().getUserid();
						String username = result.getData().getUsername();
						String token = result.getData().getAccesstoken();
						long expiretime = result.getData().getExpiretime();
						
						// The same fixed encpass as the offline branch and the logout path, so the
						// anonymous user record matches across all three.
						String encpass = "e10adc3949ba59abbe56e057f20f883e";
						
						if(userid > 0 && StringUtils.NotEmpty(token))
	            		{
			            	User user = m_application.getUser(userid);
			            	if(user == null)
			            	{
			            		user = new User();
			            	}
			            	user.setUserId(userid);
			            	user.setUserAccount(username);
			            	user.setUserRealName(username);
			            	user.setUserNickName(username);
			            	user.setUserEncpass(encpass);
			            	user.setUserToken(token);
			            	
			            	user.setActive(true);
			            	user.setFreshman(false);
			            	
			            	user.setThirdLogin(false);
			            	user.setUserLogin(false);
			            	user.setAnonymousLogin(true);
			            	
			            	m_application.setUser(user);
			            	m_application.setToken(token, expiretime);
			            	m_application.setAnonymLogined(true);
							
							//更新用户信息
			    	    	EventBus.getDefault().post(new EventLoadUserData(userid, 1));
			    	    	//用于加载用户信息
			    	    	EventBus.getDefault().post(
			            			new EnventUserAnonymouslogonRes(1, "匿名登录成功"));
			    	    	
			    	    	//执行环信匿名用户登录
			    	    	String usName = String.valueOf(user.getUserId());
			    	    	String psword = DigestCoder.getHexString( DigestCoder.Digest("MD5", user.getUserId()+"HUANXIN_PASSWORD_SALT") );
	    				new Timer().schedule(new TimerTask(){  
	    		            public void run() {  
	    		            	EventBus.getDefault().post(new EventLoginHuanXinReq(usName, psword));
	    		            }   
	    		       }, 5000);
			            	
	            		}else{
		            		//通知失败
		            		EventBus.getDefault().post(
		            				new EnventUserAnonymouslogonRes(0, "返回数据错误"));
	            		}
	            	}
	            }
				@Override
	            public void onFailure(int statusCode, String message) {
	                logger.error("Anonymouslogin : " + statusCode + "," + message);
	                EventBus.getDefault().post(new EnventUserAnonymouslogonRes(0, message));
	            }
			}, AnonymSignin.class, null, true, false);
		}
	}
	
	//用于申请用户重置密码
	public void onEventMainThread(EventUserChgPassReq event){
		// Password change. The old password is compared or sent exactly as the caller gives it,
		// while the new one is turned into a hex MD5 here.
		logger.info("EventUserChgPassReq");
		if(event == null || StringUtils.IsEmpty(event.getOldPass()) 
				|| StringUtils.IsEmpty(event.getNewPass())){
			EventBus.getDefault().post(new EventUserChgPassRes(0, "参数错误"));
			return;
		}
		final String oldpass = event.getOldPass();
		final String newpass = DigestCoder.getHexString( DigestCoder.Digest("MD5", event.getNewPass()) );
		
		if(m_application.isDebugMode()){
			User user = m_application.getCurrentUser();
			if(user == null){
				EventBus.getDefault().post(new EventUserChgPassRes(0, "用户尚未登录,不能修改密码"));
				return;
			}
			// Debug mode compares the old password with the stored encpass, so the caller must
			// pass the encoded form.
			if(!oldpass.equals(user.getUserEncpass())){
				EventBus.getDefault().post(new EventUserChgPassRes(0, "原有密码错误"));
				return;
			}
			
			user.setUserEncpass(newpass);
			m_application.setUser(user);
			
			EventBus.getDefault().post(new EventUserChgPassRes(1, "修改成功"));
		}else{
			SmartParams params = new SmartParams();
	        params.put("username", m_application.getUserAccount());
	        params.put("oldpassword", oldpass);
	        params.put("newpassword", newpass);
			
			String url = m_application.getAuthServerURL() + "/um/login/updatePassword";
			
			//验证返回
			m_smartclient.post(url, params, new SmartCallback<Result>(){
	            @Override
	            public void onSuccess(int statusCode, Result result) {
	            	
	            	User user = m_application.getCurrentUser();
	            	// On success the new digest is stored on the current user, so the offline
	            	// logon accepts the new password.
	            	user.setUserEncpass(newpass);
		    		m_application.setUser(user);
	            	
	            	EventBus.getDefault().post(new EventUserChgPassRes(1, "修改成功"));
	            }
	            @Override
	            public void onFailure(int statusCode, String message) {
	                logger.error("failure : " + statusCode + "," + message);
	                
	                EventBus.getDefault().post(new EventUserChgPassRes(0, message));
	            }
			}, Result.class);
		}
	}
	
	public void onEventMainThread(EventFindPassSmsReq event){
		// Requests a reset code by SMS. Debug mode answers with a fixed code.
		logger.info("EventFindPassSmsReq");
		if(event == null || StringUtils.IsEmpty(event.getMobile())){
			EventBus.getDefault().post(new EventFindPassSmsRes(0, "参数错误"));
			return;
		}
		final String mobile = event.getMobile();
		if(m_application.isDebugMode()){
			String smscode = "1234";
			EventBus.getDefault().post(
					new EventFindPassSmsRes(1, "发送成功", mobile, smscode));
		}else{
			SmartParams params = new SmartParams();
	        params.put("usertype", m_application.getAppType());
	        params.put("mobilephone", mobile);
	        params.put("reason", "resetpwd");
			
			String url = m_application.getAuthServerURL() + "/sms/smscode";
			
			//验证返回
			m_smartclient.post(url, params, new SmartCallback<AccountLoginRequestSmscode>(){
		            @Override
		            public void onSuccess(int statusCode, AccountLoginRequestSmscode result) {
		            	
		            	if(result.getData() != null){
		            		String smscode = result.getData().getSmscode();
		            		EventBus.getDefault().post(new EventFindPassSmsRes(1, "发送成功", mobile, smscode));
		            	}else{
	            			//通知失败
		            		EventBus.getDefault().post(new EventFindPassSmsRes(0, "短信发送失败"));
		            	}
		            }
		            @Override
		            public void onFailure(int statusCode, String message) {
		                logger.error("failure : " + statusCode + "," + message);
		                EventBus.getDefault().post(new EventFindPassSmsRes(0, message));
		            }
			}, AccountLoginRequestSmscode.class);
		}
	}
	
	public void onEventMainThread(EventUserChgPassBySmsReq event){
		logger.info("EventUserChgPassBySmsReq");
		// An empty new password returns without any response event; the check below reports an
		// empty mobile number.
		if(event == null || StringUtils.IsEmpty(event.getNewPass())){
			return;
		}
		if(event == null || StringUtils.IsEmpty(event.getMobile()) 
				|| StringUtils.IsEmpty(event.getNewPass())){
			EventBus.getDefault().post(new EventUserChgPassBySmsRes(0, "参数错误"));
			return;
		}
		final String smscode = event.getSmsCode();
		final String mobile = event.getMobile();
		final String newpass = DigestCoder.getHexString( DigestCoder.Digest("MD5", event.getNewPass()) );
		
		// Debug mode updates the matching local user but posts no response.
		if(m_application.isDebugMode()){
			User user = m_application.getUserByMobile(mobile);
			if(user != null){
				user.setUserEncpass(newpass);
				user.setUseGesture(false);
				m_application.setUser(user);
			}
		}else{
			
			SmartParams params = new SmartParams();
	        params.put("mobilephone", mobile);
			params.put("usertype", m_application.getAppType());
			params.put("smscode", smscode);
			params.put("newpassword", newpass);
			
			String url = m_application.getAuthServerURL() + "/um/login/resetpwd";
			
			//验证返回
			m_smartclient.post(url, params, new SmartCallback<Result>(){
		            @Override
		            public void onSuccess(int statusCode, Result result) {
		            	User user = m_application.getUserByMobile(mobile);
		    			if(user != null){
		    				user.setUserEncpass(newpass);
		    				// After a reset the user is deactivated and auto-login and gesture
		    				// unlock are turned off, so the next start asks for the new password.
		    				user.setActive(false);
		    				user.setAutoLogin(false);
		    				user.setUseGesture(false);
		    				m_application.setUser(user);
		    			}
		            	
		            	EventBus.getDefault().post(new EventUserChgPassBySmsRes(1, "修改成功"));
		            }
		            @Override
		            public void onFailure(int statusCode, String message) {
		                logger.error("failure : " + statusCode + "," + message);
		                
		                EventBus.getDefault().post(new EventUserChgPassBySmsRes(0, message));
		            }
			}, Result.class);
		}
	}
	
	//用于申请文件上传
	public void onEventBackgroundThread(EventUploadFileReq event){
		// Runs on a background thread and blocks until every upload finishes. It first reconciles
		// the upload cache, then uploads the files without a server name concurrently, then posts
		// one result for the event.
		logger.info("EventUploadFileReq");
		if(event == null || event.getEventId() == null 
				|| event.getUserId() == 0
				|| event.getFilePaths() == null || event.getFilePaths().size() == 0){
			EventBus.getDefault().post(new EventUploadFileRes(0, "参数错误"));
			return;
		}
		
		//获取基本信息
		long userid = event.getUserId();
		String eventid = event.getEventId();
		int filetype = event.getFileType();
		List<String> filepaths = event.getFilePaths();
		int filenum = filepaths.size();
		logger.info("userid="+userid+",eventid="+eventid+",filetype="+filetype+",filenum="+filenum);
		
		//声明结果
		CacheUpload cache;
		Map<String, String> resultmap = new HashMap<String, String>();
		for(String path : filepaths){
			// Cache reconcile. A cached path whose file is gone is dropped. A cached path with a
			// server name reuses that name. An uncached existing file is recorded so cache_upload
			// can retry it.
			cache = m_application.getCacheUpload(path);
			if(cache != null)
			{
				if(!new File(path).exists()){
					m_application.removeCacheUpload(path);
					new File(path).delete();
					continue;
				}
				if(StringUtils.NotEmpty(cache.getFileName())){
					resultmap.put(path, cache.getFileName());
				}
			}else{
				if(new File(path).exists()){
					CacheUpload _upload = new CacheUpload();
					_upload.setCreateDate(System.currentTimeMillis());
					_upload.setHolderId(userid);
					_upload.setFileType(filetype);
					_upload.setFilePath(path);
					m_application.updateCacheUpload(_upload);
				}
			}
		}
		
		//测试状态下
		if(m_application.isDebugMode()){
			// Debug mode fills missing names with the local file name and reports success without
			// uploading.
			for(String path : filepaths)
			{
				if(!resultmap.containsKey(path)){
					resultmap.put(path, new File(path).getName());
				}
			}
			
			EventBus.getDefault().post(new EventUploadFileRes(eventid, resultmap, 1, "上传成功"));
			
			return;
		}
		
		//异步上传线程池
		ExecutorService exec = Executors.newCachedThreadPool();
		// A cached pool per request. The completion service hands back results in the order the
		// uploads finish.
		CompletionService<CacheUpload> execcomp = new ExecutorCompletionService<CacheUpload>(exec);
		
		//结果状态
		boolean iscompleted = true;
		logger.info("submit");
		//并发执行
		int callernum = 0;
		for(String path : filepaths)
		{
			// Only files with no known server name that still exist are uploaded. callernum counts
			// them so the loop below takes exactly that many results.
			if(!resultmap.containsKey(path) && new File(path).exists()){
				execcomp.submit(new UploadCaller(userid, path, filetype));
				callernum += 1;
			}
		}
		logger.info("future");
		//等待结果
		for(int i=0;i< callernum;i++)
		{
			try {
				Future<CacheUpload> future = execcomp.take();
				CacheUpload result = future.get();
				if(result != null)
				{
					String filename = result.getFileName();
					// Once any result lacks a file name, iscompleted stays false. Interrupted or
					// failed futures are only logged and leave the flag as it was.
					if(iscompleted && StringUtils.NotEmpty(filename))
						iscompleted = true;
					else
						iscompleted = false;
					
					//通知结果
					resultmap.put(result.getFilePath(), filename);
				}
			
			} catch (InterruptedException e) {
				logger.error("Upload file interrupt error");
			} catch (ExecutionException e) {
				logger.error("Upload file execution error");
			}
		}
		
		logger.info("shutdown");
		//关闭线程池
		exec.shutdown();
		//通知结果
		int errcode = 1;String errmsg = "上传成功";
		if(!iscompleted){errcode = 0;errmsg = "上传失败";}
		// Example: three paths, one already cached and two uploaded with one empty name. The map
		// then holds all three entries, and errcode is 0.
		EventBus.getDefault().post(new EventUploadFileRes(eventid, resultmap, errcode, errmsg));

	}
	
	//用于申请缓存文件上传
	class UploadCaller implements Callable<CacheUpload>{
		/**
		 * One upload job. It carries the holder, path and type, and records the server file name
		 * in the upload cache.
		 */
		private CacheUpload cacheupload = new CacheUpload();
		
		UploadCaller(long userid, String path, int type){
			cacheupload.setCreateDate(System.currentTimeMillis());
			cacheupload.setFilePath(path);
			cacheupload.setHolderId(userid);
			cacheupload.setFileType(type);
		}
		
		/**
		 * Files over 245760 bytes (240 KB) are first compressed to fit 1280 by 720 and that byte
		 * target. If compression fails, the original is sent. The cache entry keeps the original
		 * path, so results stay keyed by the caller's path.
		 */
		public CacheUpload call() throws Exception{
			String filepath = cacheupload.getFilePath();
			//图片抽样质量压缩
			long filesize = new File(filepath).length();
			if(filesize > 245760L){//图片>240kb，进行压缩
				String newfilepath = m_application.getUserImageFilePath();
				boolean compress = ImageUtils.compress(filepath, newfilepath, 1280.0F, 720.0F, 245760);
				if(compress){
					filepath = newfilepath;
				}
			}
			
			File file = new File(filepath);
			
			String url = m_application.getFileServerURL()
					+ "/file/?filetype=" + cacheupload.getFileType()
					+ "&filelen=" + file.length();

			// The access token is passed to the upload. The URL carries the file type and the byte
			// length of the file actually sent.
			String filename = m_smartclient.upload(url, file, m_application.getToken());
			cacheupload.setFileName(filename);
			
			// The entry is stored even when the name is empty, so getUnCacheUpload can offer it
			// again later.
			m_application.updateCacheUpload(cacheupload);
			
			return cacheupload;
		}
	}
	
	//用于申请用户数据加载
	public void onEventMainThread(final EventLoadUserData event){
		// Action 2 clears cached uploads, last messages, unread counts and search words. Any other
		// action reloads them for the current user and reports device info.
		logger.info("EventLoadUserData");
		if(event == null || event.getUserId() == 0){
			return;
		}
		if(2 == event.getAction())//清理临时数据
		{
			m_application.clearCacheUpload(false);
			m_application.clearMessageLastList(false);
			//删除之前保存的未读个数
			m_application.clearCacheUnread();
			m_application.clearHisWords();
		}else{//扫描上传记录重新上传
			User user = m_application.getCurrentUser();
			if(user != null && user.getUserId() != 0)
			{
				long userid = user.getUserId();
				
				// The holder filter is built by string concatenation from the numeric user id.
				List<CacheUpload>  uploads = m_application.getDbHelper().findAllByWhere(CacheUpload.class, "holderId="+userid);
				m_application.setCacheUploadList(uploads, false);
				
				List<MessageLast>  lasts = m_application.getDbHelper().findAllByWhere(MessageLast.class, "holderId="+userid);
				m_application.setMessageLastList(lasts, false);
				
				List<PushInform> informs = m_application.getDbHelper().findAllByWhere(PushInform.class, "holderId="+userid+" AND readed=0");
				// Unread keys 3, 1 and 2 are the same bytes EventMessageReceive increments for
				// informs, topics and topic attachments.
				m_application.putCacheUnread((byte) 3, (informs == null)?0:informs.size());
				
				List<PushTopic> topics = m_application.getDbHelper().findAllByWhere(PushTopic.class, "holderId="+userid+" AND readed=0");
				m_application.putCacheUnread((byte) 1, (topics == null)?0:topics.size());
				
				List<PushTopicAttach> attachs = m_application.getDbHelper().findAllByWhere(PushTopicAttach.class, "holderId="+userid+" AND readed=0");
				m_application.putCacheUnread((byte) 2, (attachs == null)?0:attachs.size());
				
				//上报设备信息
				DevMan devman = new DevMan(this);
				TeleMan teleman = new TeleMan(this);
				WifiMan wifiman = new WifiMan(this);
				WinMan winman = new WinMan(this);
		        
				String url = m_application.getApisServerURL() + "/app/rpts/devinfos";
				SmartParams params = new SmartParams();
				params.put("userid", userid);
				params.put("apptype", m_application.getAppType());
				params.put("appvercode", m_application.getAppVerCode());
				params.put("appvername", m_application.getAppVerName());
				
				String devicecode = teleman.getDeviceID();
				params.put("devicecode", devicecode);
				String emulatecode = devman.getAndroidID();
				params.put("emulatecode", emulatecode);
				
				String deviceinfo = devman.getDeviceInfo();
				params.put("deviceinfo", deviceinfo);
				String vendorinfo = devman.getVendorInfo();
				params.put("vendorinfo", vendorinfo);
				String systeminfo = devman.getVersionInfo();
				params.put("systeminfo", systeminfo);
				
				String screeninfo = winman.getScreenInfo();
				params.put("screeninfo", screeninfo);
				String macaddress = wifiman.getMacAddress();
				params.put("netcardmac", macaddress);
				String ipaddress = wifiman.getIpAddress();
				params.put("netcardip", ipaddress);
				
				String exfile = m_application.getExceptionFile();
				// The saved exception text is attached only once; after a successful report both
				// the exception flags are set to done.
				if(!m_application.isExceptionDone() && StringUtils.NotEmpty(exfile)){
					File file = new File(exfile);
					if(file.exists()){
						String content = readFile(file);
						if(StringUtils.NotEmpty(content)){
							params.put("debuginfo", content);
						}
					}
				}
				//验证返回
				m_smartclient.post(url, params, new SmartCallback<Result>(){
		            @Override
		            public void onSuccess(int statusCode, Result result) {
		            	logger.error("success : " + statusCode);
		            	// Clears the stored exception only after the server accepted the report,
		            	// so a failed report sends it again next time.
		            	m_application.setException(null, true);
		            	m_application.saveException(null, true);
		            }
		            @Override
		            public void onFailure(int statusCode, String message) {
		                logger.error("failure : " + statusCode + "," + message);
		            }
				}, Result.class);
			}
		}
	}

	/**
	 * True when file lies inside dir after canonical resolution, which removes ".." segments and
	 * follows links. An IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			// The trailing separator keeps a sibling such as "/a/startx/f" from passing as inside
			// "/a/start".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Joins the lines with CRLF, including after the last one. It returns null on any read error;
	 * callers treat null as empty.
	 */
	public static String readFile(File file) {
		StringBuffer sb = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String str = null;
			while ((str = reader.readLine()) != null) {
				sb.append(str).append("\r\n");
			}
			reader.close();
		} catch (IOException e) {
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * 处理学校数据
	 */
	public void onEventMainThread(final EventLoadSchoolData event){
		// Loads school data for non-zero schools outside debug mode. Action 2 is ignored. The app
		// type selects which endpoint is called.
		logger.info("EventLoadSchoolData");
		if(event == null || event.getSchoolId() == 0 || 2 == event.getAction())
		{
			return;
		}
		if(m_application.isDebugMode())
		{
			return;
		}else{
			long schoolid = event.getSchoolId();
			long holderid = m_application.getCurrentUserId();
			
			// The master app loads grades with their classes. The parent and teacher apps load
			// school details and feature flags. Other app types do nothing.
			if("master".equalsIgnoreCase(m_application.getAppType()))
			{
		        String url = m_application.getApisServerURL() + "/nsm/schools/" + schoolid + "/classes";
				m_smartclient.get(url, new SmartCallback<NsmSchoolsClazzesGet>(){
		            @Override
		            public void onSuccess(int statusCode, NsmSchoolsClazzesGet result) {
		            	if(result.getData() != null){
		            		List<NsmSchoolsClazzesGet.GradeItem> gradelist = result.getData().getGrades();
		            		if(gradelist != null && gradelist.size() > 0)
		            		{
		    		            List<Grade> grades = new ArrayList<Grade>();
		            			List<Clazz> classes = new ArrayList<Clazz>();
		            			
		            			for(NsmSchoolsClazzesGet.GradeItem gradeitem : gradelist)
		            			{
		            				long gradeid = gradeitem.getGradeid();
	        			            String gradename = gradeitem.getGradename();
	        			            
	        			            Grade grade = new Grade();
	        			            grade.setHolderId(holderid);
	        			            grade.setSchoolId(schoolid);
	        			            grade.setGradeId(gradeid);
	        			            grade.setGradeName(gradename);
	        			            grades.add(grade);
	        			            
			            			List<NsmSchoolsClazzesGet.ClazzItem> classlist = gradeitem.getClasses();
			            			if(classlist != null && classlist.size() > 0)
			            			{
			            				for(NsmSchoolsClazzesGet.ClazzItem clazzitem : classlist)
			            				{
			            					Clazz clazz = new Clazz();
			            					clazz.setHolderId(holderid);
			            					clazz.setSchoolId(schoolid);
			            					
											// Each class copies its grade's id and name so it can
											// be listed without a lookup.
											clazz.setGradeId(gradeid);
											clazz.setGradeName(gradename);

			            					clazz.setClassId(clazzitem.getClassid());
			            					clazz.setGroupId(clazzitem.getGroupid());
			            					clazz.setClassName(clazzitem.getClassname());
    	        			                classes.add(clazz);
			            				}	
			            			}
		            			}
		            			
		            			// Both lists are replaced only when the server returned at least
		            			// one grade.
		            			m_application.setGradeList(grades);
		            			m_application.setClazzList(classes);	
		            		}
		            	}
		            }
		            @Override
		            public void onFailure(int statusCode, String message) {
		                logger.error("failure : " + statusCode + "," + message);
		            }
				}, NsmSchoolsClazzesGet.class);
			}else if("parent".equalsIgnoreCase(m_application.getAppType())
					|| "teacher".equalsIgnoreCase(m_application.getAppType()))
			{
		        String url = m_application.getApisServerURL() + "/nsm/schools/" + schoolid;
				m_smartclient.get(url, new SmartCallback<NsmSchoolsGet>(){
		            @Override
		            public void onSuccess(int statusCode, NsmSchoolsGet result) {
		            	if(result.getData() != null){
		            		List<NsmSchoolsGet.Item> schoollist = result.getData().getSchools();
		            		if(schoollist != null && schoollist.size() > 0)
		            		{
		            			for(NsmSchoolsGet.Item item : schoollist)
		            			{
		            				// Only the entry matching the requested school id is stored;
		            				// others in the list are ignored.
		            				if(item.getSchoolid() == schoolid)
		            				{
		            					School school = m_application.getSchool(schoolid);
		        			            if(school == null)  
		        			            	school = new School();
		        			            
		        			            school.setSchoolId(schoolid);
		        			            school.setSchoolName(item.getName());
		        			            school.setSchoolAddr(item.getAddress());
		        			            school.setSchoolSite(item.getSiteurl());
		        			            school.setSchoolPhone(item.getPhone());
		        			            
		        			            school.setWholeGroupId(item.getWholegroupid());
		        			            school.setParentGroupId(item.getParentgroupid());
		        			            school.setTeacherGroupId(item.getTeachergroupid());
		        			            
		        			            school.setHolderId(holderid);
		        			            
		        			            List<NsmSchoolsGet.FeatureItem> features = item.getFeatures();
	            						if(features != null && features.size() > 0)
	            						{
	            							for(NsmSchoolsGet.FeatureItem feature : features)
	            							{
	            								String apptype = feature.getApptype();
	            								boolean enable = feature.isEnableflag();
	            								String name = feature.getName();
	            								// Only features for this app type apply. Names are
	            								// matched case-insensitively, and unknown names are
	            								// ignored.
	            								if(apptype != null 
	            										&& apptype.equalsIgnoreCase(m_application.getAppType()))
	            								{
	            									if("parentcontact".equalsIgnoreCase(name))
	        			            					school.setShowParentContact(enable);
	            									if("teachplan".equalsIgnoreCase(name))
	        			            					school.setShowTeachPlan(enable);
	            									if("coccomment".equalsIgnoreCase(name))
	        			            					school.setShowCocComment(enable);
	            								}
	            							}
	            						}else{
	            							// When the server lists no features, all three
	            							// sections are shown. A list that has features but
	            							// none for this app type leaves the stored flags
	            							// unchanged.
	            							school.setShowParentContact(true);
	            							school.setShowTeachPlan(true);
	            							school.setShowCocComment(true);
	            						}
	            						
		            					m_application.updateSchool(school);
		            				}
		            			}
		            		}
		            	}
		            }
		            @Override
		            public void onFailure(int statusCode, String message) {
		                logger.error("failure : " + statusCode + "," + message);
		            }
				}, NsmSchoolsGet.class);
			}
			
		}
	}
	
	/**
	 * Carries an uploaded file name into the photos request parameter of the notice and topic
	 * posts.
	 */
	public static class Photo { 
		String filename;
		public Photo(String _filename) {
			super();
			this.filename = _filename;
		}
		public String getFilename() {
			return filename;
		}
		public void setFilename(String filename) {
			this.filename = filename;
		}
	}
	
	/**
	 * 加载并录入资源缓存
	 */
	public void onEventBackgroundThread(EventResourceTypeReq event) {
		// Rebuilds the resource type tree. The list is cleared before the null check, so an empty
		// event leaves it empty and posts no result.
		m_application.clearResType();
		List<PSKBResourceType.CatItem> cats = event.getCats();
		if(cats == null || cats.isEmpty()) {
			return;
		}
		for(PSKBResourceType.CatItem cat:cats) {
			// The top-level entry gets an empty sub-type list, which is filled below.
			ResourceType resourceType = new ResourceType(String.valueOf(cat.getCatid()), cat.getName(), cat.getIconfile(), cat.isHasgrade() ? 1 : 0, new ArrayList<ResourceType>());
			// The first sub-type copies the parent with an empty icon, acting as an entry for the
			// whole category.
			ResourceType allSubType = new ResourceType(String.valueOf(cat.getCatid()), cat.getName(), "", cat.isHasgrade() ? 1 : 0);
			resourceType.getSubTypes().add(allSubType);
			List<PSKBResourceType.CatItem> subcats = cat.getSubcats();
			if(subcats == null || subcats.isEmpty()) {
				m_application.addResType(resourceType);
				continue;
			}
			for(PSKBResourceType.CatItem subcat:subcats) {
				ResourceType subType = new ResourceType(String.valueOf(subcat.getCatid()), subcat.getName(), subcat.getIconfile(), subcat.isHasgrade() ? 1 : 0);
				resourceType.getSubTypes().add(subType);
			}
			m_application.addResType(resourceType);
		}
		EventBus.getDefault().post(new EventLoadResourceTypeRes(1, ""));
	}
	
	/**
	 * 异步加载资源缓存
	 */
	public void onEventBackgroundThread(EventResourceGradesReq event) {
		// Same grade-tag load as startup_load_grades, but with an asynchronous callback. The list
		// is replaced only when tags are returned.
		String url = m_application.getApisServerURL() + "/pskb/tags";
		SmartParams smartParams = new SmartParams();
		smartParams.put("type", 1);
		m_smartclient.get(url, smartParams, new SmartCallback<NsmTags>() {
			@Override
			public void onSuccess(int statusCode, NsmTags result) {
				NsmTags.Data data = result.getData();
				if(data == null || data.getTags() == null || data.getTags().isEmpty()){
					return;
				}
				m_application.clearGrads();
				//增加全部年级常量
				NsmTags.Tag allGrade = new NsmTags.Tag();
				allGrade.setName("全部");
				allGrade.setType(1);
				allGrade.setTagid(0);
				m_application.addGrade(allGrade);
				//存储年级集
				m_application.addAllGrades(data.getTags());
			}

			@Override
			public void onFailure(int statusCode, String message) {
				logger.error(message);
			}
		}, NsmTags.class);
	}
	
	/**
	 * Sends a chat message. It records the last message and caches the item before sending, so the
	 * item survives leaving the chat screen. The event id doubles as the push sequence number when
	 * it is numeric.
	 */
	public void onEventMainThread(final EventMessageSendReq event){
		logger.info("EventMessageSend");
		
		if(event == null || event.getMessage() == null || StringUtils.IsEmpty(event.getMessage().getEventId())){
			EventBus.getDefault().post(new EventMessageSendRes(0, "参数错误"));
			return;
		}
		final MessageItem item = event.getMessage();
		final String eventid = item.getEventId();
		byte type = item.getType();
		String data = item.getData();
		String extra = item.getExtra();
		//存储最后一条聊天数据
		MessageLast last = new MessageLast();
		last.setUserId(item.getUserId());
		last.setHolderId(item.getHolderId());
		last.setType(type);
		last.setData(item.getData());
		last.setSended(false);
		last.setComed(false);
		last.setTime(item.getTime());
		m_application.updateMessageLast(last);
		
		//在消息列表缓存数据，避免用户中途返回，离开聊天界面后导致聊天数据丢失
		m_application.updateCacheMessage(item);
		
		// A generated number is the fallback. A numeric event id replaces it, so the server's
		// MessageRes seqno maps back to the cached item in EventMessageSended.
		int seqno = SeqRender.message_rend();
		try {
			seqno = Integer.parseInt(eventid);
		} catch (NumberFormatException e) {
		}
		MessageReq req = new MessageReq();
		req.setSeqNo(seqno);
		req.setFromId(String.valueOf(item.getHolderId()));
		req.setToId(String.valueOf(item.getUserId()));
		req.setCreateTime((int)(System.currentTimeMillis()/1000));
		req.setType(type);
		// Text is sent as UTF-8. Types 3 and 4 are refused here, and any other type is sent with
		// no payload.
		if(type == 1){
			req.setMsgData(getUTF8Bytes(data));
		}else if(type == 3 || type == 4){
			EventBus.getDefault().post(
					new EventMessageSendRes(eventid, 0, "发送失败,请检查消息类型"));
			
			return;
		}else if(type == 2){
			// Voice duration defaults to 10 when extra is missing or not a number.
			int timelen = 10;
			if(StringUtils.NotEmpty(extra)){
				try {
					timelen = Integer.parseInt(extra);
				} catch (NumberFormatException e) {
				}
			}
			File file = new File(data); 
			// A voice path that does not exist, or an empty file, leaves the payload unset, and
			// the request is still submitted.
			if(file.exists()){
				try {
					//前4字节为音频时长
					byte[] filesec = MainerService.intToBytes2(timelen);
					byte[] filedata = FileIoUtil.readFile(data);
					if(filedata != null && filedata.length > 0){
						byte[] mdata = new byte[filedata.length + 4];
						System.arraycopy(filesec, 0, mdata, 0, 4);
						System.arraycopy(filedata, 0, mdata, 4, filedata.length);
						req.setMsgData(mdata);
					}
				} catch (Exception e) {
					EventBus.getDefault().post(
							new EventMessageSendRes(eventid, 0, "文件读取失败,请检查路径是否正确"));
					
					return;
				}
			}
		}
		//发送消息
		submitMessageTask(req);
	}
	
	/**
	 * Runs when the server acknowledges a sent message. It moves the cached item into the stored
	 * list as sent and reports success.
	 */
	public void onEventMainThread(EventMessageSended event){
		logger.info("EventMessageSended");
		
		if(event == null || StringUtils.IsEmpty(event.getEventId())){
			EventBus.getDefault().post(new EventMessageSendRes(0, "参数错误"));
			return;
		}
		final String eventid = event.getEventId();
		
		MessageItem item = m_application.getCacheMessage(eventid);
		if(item != null){
			item.setSended(true);
			m_application.addMessageItem(item);
			
			//删除当前缓存
			m_application.removeCacheMessage(eventid);
		}
		EventBus.getDefault().post(
				new EventMessageSendRes(eventid, 1, "发送成功"));
	}
	
	/**
	 * Publishes a school notice. It uploads any photos without a server name, waits for all of
	 * them and posts the notice only when every upload returned a name.
	 */
	public void onEventMainThread(EventCacheAnnouncementReq event){
		logger.info("EventCacheAnnouncementReq");
		
		if(event == null || event.getCacheAnnouncement() == null ||
				StringUtils.IsEmpty(event.getCacheAnnouncement().getEventId())){
			EventBus.getDefault().post(new EventCacheAnnouncementRes(null, 0, "参数错误"));
			return;
		}
		
		CacheAnnouncement announcement = event.getCacheAnnouncement();
		
		//获取基本信息
		String eventid = announcement.getEventId();
		long userid = announcement.getHolderId();
		long schoolid = announcement.getSchoolId();
		
		//测试状态下
		if(m_application.isDebugMode()){
			EventBus.getDefault().post(new EventCacheAnnouncementRes(eventid, 1, "发布成功"));
			
			return;
		}
		
		//获取文件路径
		List<String> filepaths = announcement.getAnnounPhotos();
		// At most 4 photos. The check runs before the announcement is cached, so a rejected notice
		// is not kept.
		if(filepaths.size() > 4){
			EventBus.getDefault().post(new EventCacheAnnouncementRes(eventid, 0, "最多只能发布4张图片"));
			return;
		}
		// Cached before the uploads start; it is removed only after the server accepts the notice.
		m_application.updateCacheAnnouncement(announcement);
		
		Map<String, String> resultmap = new HashMap<String, String>();
		CacheUpload cacheupload = null;
		for(String path : filepaths){
			cacheupload = m_application.getCacheUpload(path);
			if(cacheupload != null && StringUtils.NotEmpty(cacheupload.getFileName()))
			{
				//通知结果
				resultmap.put(path, cacheupload.getFileName());
			}
		}
		
		//异步上传线程池
		ExecutorService exec = Executors.newCachedThreadPool();
		CompletionService<CacheUpload> execcomp = new ExecutorCompletionService<CacheUpload>(exec);
		
		//结果状态
		boolean iscompleted = true;
		logger.info("submit");
		//并发执行
		int callernum = 0;
		for(String path : filepaths)
		{
			// Cached paths are not checked for existence here, unlike the generic upload handler.
			if(!resultmap.containsKey(path)){
				execcomp.submit(new UploadCaller(userid, path, 2));
				callernum += 1;
			}
		}
		logger.info("future");
		//等待结果
		for(int i=0;i< callernum;i++)
		{
			try {
				Future<CacheUpload> future = execcomp.take();
				CacheUpload result = future.get();
				if(result != null)
				{
					String filename = result.getFileName();
					if(iscompleted && StringUtils.NotEmpty(filename))
						iscompleted = true;
					else
						iscompleted = false;
					//通知结果
					resultmap.put(result.getFilePath(), filename);
				}
				
			} catch (InterruptedException e) {
				logger.error("Upload file interrupt error");
			} catch (ExecutionException e) {
				logger.error("Upload file execution error");
			}
		}
		logger.info("shutdown");
		//关闭线程池
		exec.shutdown();
		// Any upload without a name fails the whole notice, and the cached copy remains.
		if(iscompleted)
		{
			List<Photo> photos = new ArrayList<Photo>();
			// Courseware ids are always sent as an empty list.
			List<Long> coursewares = new ArrayList<Long>();
			for(String filename :resultmap.values())
			{
				photos.add(new Photo(filename));
			}
			
			SmartParams params = new SmartParams();
			params.put("noticetype", announcement.getAnnounType());
			params.put("title", announcement.getAnnounTitle());
			params.put("contents", announcement.getAnnounContent());
			params.put("photos", photos);
			params.put("coursewares", coursewares);
			params.put("recvgroupids", announcement.getRecvgroupids());//年级ID
			params.put("readertype", announcement.getReadertype());
			
			String url = m_application.getApisServerURL() + "/nsm/schools/"+schoolid+"/notices";
			
			//验证返回
			m_smartclient.post(url, params, new SmartCallback<Result>(){
		            @Override
		            public void onSuccess(int statusCode, Result result) {
		            	
		            	//提交成功删除缓冲区数据
		    			m_application.removeCacheAnnouncement(eventid);
	            		//发布成功，notify listener
	            		EventBus.getDefault().post(new EventCacheAnnouncementRes(eventid, 1, "发布成功"));
		            	
		            }
		            @Override
		            public void onFailure(int statusCode, String message) {
		                logger.error("failure : " + statusCode + "," + message);
		                
		                EventBus.getDefault().post(new EventCacheAnnouncementRes(eventid, 0, message));
		            }
			}, Result.class);
		}else{

			//notify listener error
			EventBus.getDefault().post(new EventCacheAnnouncementRes(eventid, 0, "发送失败"));
		}
	}
	
	/**
	 * Publishes a group topic, either from the UI or from the cache_topic retry. It uploads
	 * missing photos, posts the topic synchronously and counts failures in submitNum.
	 */
	public void onEventBackgroundThread(EventCacheTopicChangeReq event){
		logger.info("EventCacheTopicChangeReq");
		
		if(event == null || event.getTopic() == null ||
				StringUtils.IsEmpty(event.getTopic().getEventId()) 
				|| event.getTopic().getTopicPhotos() == null){
			EventBus.getDefault().post(new EventCacheTopicChangeRes(0, "参数错误"));
			return;
		}
		
		CacheTopic topic = event.getTopic();
		
		//获取基本信息
		String eventid = topic.getEventId();
		long userid = topic.getHolderId();
		
		//测试状态下
		if(m_application.isDebugMode()){
			EventBus.getDefault().post(new EventCacheTopicChangeRes(eventid, 1, "发布成功"));			
			return;
		}
		
		//获取文件路径
		List<String> filepaths = topic.getTopicPhotos();
		// Up to 16 photos, or 12 for the parent app.
		int image_num_limit = 16 ;
		if("parent".equalsIgnoreCase(m_application.getAppType()))
			image_num_limit = 12;
		if(filepaths.size() > image_num_limit){
			EventBus.getDefault().post(new EventCacheTopicChangeRes(eventid, 0, "最多只能发布"+image_num_limit+"张图片"));
			return;
		}
		// The topic is cached before the uploads, so a failed or interrupted send can be retried
		// by cache_topic.
		m_application.updateCacheTopic(topic);
		
		Map<String, String> resultmap = new HashMap<String, String>();
		CacheUpload cacheupload = null;
		for(String path : filepaths){
			cacheupload = m_application.getCacheUpload(path);
			if(cacheupload != null && StringUtils.NotEmpty(cacheupload.getFileName()))
			{
				//通知结果
				resultmap.put(path, cacheupload.getFileName());
			}
		}
		
		//异步上传线程池
		ExecutorService exec = Executors.newCachedThreadPool();
		CompletionService<CacheUpload> execcomp = new ExecutorCompletionService<CacheUpload>(exec);
		
		logger.info("submit");
		//并发执行
		int callernum = 0;
		for(String path : filepaths)
		{
			if(!resultmap.containsKey(path)){
				execcomp.submit(new UploadCaller(userid, path, 2));
				callernum += 1;
			}
		}
		logger.info("future");
		//等待结果
		for(int i=0;i< callernum;i++)
		{
			try {
				Future<CacheUpload> future = execcomp.take();
				CacheUpload result = future.get();
				String filename = "";
				if(result != null)
				{
					filename = result.getFileName();
					// Only uploads that returned a name enter the map, so the size test below
					// detects any failed photo.
					if(StringUtils.NotEmpty(filename))//只提交成功的图片
					{
						//通知结果
						resultmap.put(result.getFilePath(), filename);
					}
				}
				
			} catch (InterruptedException e) {
				logger.error("Upload file interrupt error");
			} catch (ExecutionException e) {
				logger.error("Upload file execution error");
			}
		}
		logger.info("shutdown");
		//关闭线程池
		exec.shutdown();
		// Proceeds only when every path has a server name. Example: 5 paths with 4 names fails
		// with the retry message.
		if(filepaths.size() <= resultmap.size())
		{
			List<Photo> photos = new ArrayList<Photo>();
			for(String filename :resultmap.values())
			{
				photos.add(new Photo(filename));
			}
			
			SmartParams params = new SmartParams();
			//发布者的userid
			params.put("userid", userid);
			params.put("contents", topic.getTopicContent());
			params.put("photos", photos);
			
			String url = m_application.getApisServerURL() + "/coc/groups/"+topic.getGroupId()+"/topics";
			Result result = m_smartclient.postc(url, params);
			// A result of 0 means the server accepted the topic.
			if(result.getResult() == 0)
			{
				//提交成功删除缓冲区数据
				m_application.removeCacheTopic(eventid);
				//发布成功，notify listener
				TimerTask task = new TimerTask(){  
		            public void run() {  
		              EventBus.getDefault().post(new EventCacheTopicChangeRes(eventid, 1, "发布成功"));
		            }   
		       }; 
		       Timer timer = new Timer();
		       // The success event is posted one second later from a Timer thread.
		       timer.schedule(task, 1000); 
			}else{
				//其他失败
				logger.error("failure : " + result.getResult() + "," + result.getDescription());
				
				// A server failure increments submitNum and saves it, which makes the topic
				// eligible for cache_topic's retry.
				topic.setSubmitNum(topic.getSubmitNum() + 1);
				m_application.updateCacheTopic(topic);
				
        		EventBus.getDefault().post(new EventCacheTopicChangeRes(topic.getEventId(),0, result.getDescription()));
			}
			
			
		}else{
			//数据不对
			EventBus.getDefault().post(new EventCacheTopicChangeRes(
					eventid, 0, "网络不给力,部分图片发送失败,请重试"));
		}
	}
	
	/**
	 * 接收推送消息
	 * @param event
	 */
	public void onEventMainThread(EventMessageReceive event){
		// Stores each received message. Chat types show a notification with an unread count. Type
		// 9 carries a JSON push command that is stored by category and announced with its own
		// event.
		logger.info("EventMessageReceive");
		if(event == null || event.getMessage() == null)
			return;
		
		final MessageItem item = event.getMessage();
		m_application.addMessageItem(item);
		long fromuserid = item.getUserId();
		long holderid = item.getHolderId();
		byte type = item.getType();
		String data = item.getData();
		
		// Type 9 is a system push rather than chat, so it gets no last-message row and no chat
		// notification.
		if(type != 9)
		{
			String title = "新消息";
			//处理名称
			User user = m_application.getCurrentUser();
			if(user != null){
				long groupid = user.getLastGroupId();
				// The title uses the contact's display name in the user's last group, falling back
				// to the default title.
				ContactItem contact = m_application.getContactItem(holderid, groupid, fromuserid, true);
				if(contact != null){
					title = contact.getUserDisplay();
				}
			}
			String text = "";
			if(type == 1) text = data;
			else if(type == 2) text = "音频";
			else if(type == 4) text = "视频";
			else if(type == 3) text = "图片";
			
			//存储最后一条聊天数据
			MessageLast last = new MessageLast();
			last.setUserId(fromuserid);
			last.setHolderId(holderid);
			last.setType(item.getType());
			last.setData(item.getData());
			last.setTime(item.getTime());
			last.setComed(item.isComed());
			
			// Unread count for this sender. Example: a stored count of 2 becomes 3, and the text
			// is prefixed with "(3条)".
			int i = 1;//增加数字
			MessageLast l = m_application.getMessageLast(fromuserid);
			if(l == null){
				i = 1;
			}else{
				i = l.getUnreadNum() + 1;
			}
			
			last.setUnreadNum(i);
			m_application.updateMessageLast(last);

			if(i > 1){
				text = "(" + i + "条)" + text;
			}
			//消息栏显示
			m_application.notifierShow((int)fromuserid, title, text, type);
			return;
			
		}else{
			if(StringUtils.IsEmpty(data))
				return;
			
			PushCommon pushcommon = null;
			try {
				// A malformed JSON payload is logged and leaves pushcommon null, which the next
				// check ignores.
				pushcommon = new Gson().fromJson(data, PushCommon.class);
			} catch (JsonSyntaxException e) {
				logger.error("PushCommon Error Json Format : " + data);
			}
			
			// obj 0 or missing data means there is nothing to store.
			if(pushcommon == null || pushcommon.getObj() == 0 || pushcommon.getData() == null)
				return;
			
			PushCommon.Data pushdata = pushcommon.getData();
			long fuid = pushdata.getFuid();
            String funame = pushdata.getFuname();
            String fuicon = pushdata.getFuicon();
            long gid = pushdata.getGid();
            long tid = pushdata.getTid();
            long nid = pushdata.getNid();
            long pid = pushdata.getPid();
            long aid = pushdata.getAid();
            String ntitle = pushdata.getNoticetitle();
            String content = pushdata.getContent();
            int ntype = pushdata.getNoticetype();
            String pfile = pushdata.getPhotofile();
            long cdate = pushdata.getCrttime();
            
            long sid = pushdata.getStuid(); //考勤
            String sname = pushdata.getStuname(); //考勤
            long babyid = pushdata.getBabyid(); //考勤
            boolean isenter = pushdata.isIsenter(); //考勤
            long stamp = pushdata.getTimestamp(); //考勤
            
            long hid = m_application.getCurrentUserId(); //当前接收人
            int pdisp = pushcommon.getDisp();
            String ptitle = pushcommon.getTitle();
			String pmsg = pushcommon.getMsg();
			
			// Disp 1 with both a title and a message also shows a notification, independent of the
			// category below.
			if(pdisp == 1 && StringUtils.NotEmpty(pmsg) && StringUtils.NotEmpty(ptitle))
			{
				//消息栏显示
				m_application.notifierShow((int)fromuserid, ptitle, pmsg, (byte) 0);
            }
			
            int obj = pushcommon.getObj();
            // obj selects the category: 1 is a topic, 2, 3, 18 and 19 are topic attachments, 33 is
            // a school notice and 34 is attendance. Each saves a row and posts its own event.
            // Unknown values are ignored.
            switch(obj)
			{   
            //班级动态
            case 1:
                PushTopic pt = new PushTopic(fuid, gid, tid, pfile, cdate, hid);
                
                m_application.getDbHelper().save(pt);
                m_application.increCacheUnread((byte) 1);
                
                EventBus.getDefault().post(new EventPushTopic());
                break;	
                
            //班级动态附加信息
            case 2:
            // These values share one row type and store obj itself to tell them apart.
            case 3:
            case 18:
            case 19:
                PushTopicAttach pta = new PushTopicAttach(obj, fuid, funame, fuicon, gid, tid, content, pid, pfile, cdate, hid);
                
                m_application.getDbHelper().save(pta);
                m_application.increCacheUnread((byte) 2);
                
                EventBus.getDefault().post(new EventPushTopicAttach());
                break;
                
            //学校通知
            case 33:
            	PushInform pi = new PushInform(fuid, funame, fuicon, gid, nid, ntitle, content, ntype, pfile, cdate, hid);
                
                m_application.getDbHelper().save(pi);
                m_application.increCacheUnread((byte) 3);
				// Notices also count unread per notice type, in addition to the category counter
				// 3.
				m_application.increCacheInformUnread(ntype);
                
                EventBus.getDefault().post(new EventPushInform());
                break;
                
            //考勤签到    
            case 34:
            	// Attendance records are saved without touching any unread counter.
            	PushAttend pa = new PushAttend(fuid, funame, fuicon, aid, sid, sname, babyid, isenter, stamp, hid);
                
                m_application.getDbHelper().save(pa);
                
                EventBus.getDefault().post(new EventPushAttend());
                break;

			default:
				break;
			}
		}
		
	}
	
	
	public void onEventMainThread(EventMessageReadedClear event){
		logger.info("EventMessageReadedClear");
		long uid = event.getUserId();
		// Skipped for user id 0 and in debug mode. Otherwise the unread count is reset, stored
		// messages from the user are marked read and the user's notification is cancelled.
		if(event == null || uid == 0)
			return;
		
		if(!m_application.isDebugMode())
		{
			MessageLast last = m_application.getMessageLast(uid);
			if(last != null){
				// Everything is skipped when no last-message row exists for the user.
				last.setUnreadNum(0);
				m_application.updateMessageLast(last);
				//清理消息
				m_application.getDbHelper().update(MessageItem.class, "readed=1", "userId="+uid);
				//清除消息通知
				m_application.notifierCancel((int)uid);
			}
		}
	}
	
	/**
	 * 用于通讯录的用户头像更新
	 * @param event
	 */
	public void onEventMainThread(EventUpdateContactReq event){
		// Refreshes one contact from the auth server and reports whether its display name or
		// avatar changed.
		logger.info("EventUpdateContactReq");
			
		long userid = event.getUserId();
		long groupid = event.getGroupId();
		long holderid = event.getHolderId();
		if(event == null || userid == 0 || groupid == 0 || holderid == 0)
			return;
		
		if(m_application.isDebugMode())
		{
			EventBus.getDefault().post(new EventUpdateContactRes(userid, false));
		}else{
			String url = m_application.getAuthServerURL() + "/um/users/" + userid;
			
			SmartParams params = new SmartParams();
			params.put("groupid", groupid);
			
			m_smartclient.get(url, params, new SmartCallback<AccountUserGet>(){
	            @Override
	            public void onSuccess(int statusCode, AccountUserGet result) {
	            	if(result.getData() != null){
	            		String userrole = result.getData().getUsertype();
	            		String displayname = result.getData().getDisplayname();
	            		String headfile = result.getData().getHeadfile();
	        			String mobile = result.getData().getMobilephone();
	        			//判断头像是否改变...
	        			boolean needupdate = false;
	        			ContactItem contact = m_application.getContactItem(holderid, groupid, userid, true);
	        			// needupdate is true for a new contact or when the returned display name
	        			// or avatar differs from the stored one.
	        			if(contact == null 
	        					|| (displayname != null && !displayname.equals(contact.getUserDisplay()))
	        					|| (headfile != null && !headfile.equals(contact.getUserLogoURL())))
	        				needupdate = true;
	        				
	        			if(contact == null){
	        				contact = new ContactItem();
	        			}
	        			
	        			contact.setUserId(userid);
	        			contact.setGroupId(groupid);
	        			contact.setHolderId(holderid);
	        			// Only non-null returned values overwrite stored fields, so missing data
	        			// keeps the old values.
	        			if(StringUtils.NotNulL(displayname))
	        				contact.setUserDisplay(displayname);
	        			if(StringUtils.NotNulL(headfile))
	        				contact.setUserLogoURL(headfile);
	        			if(StringUtils.NotNulL(mobile))
	        				contact.setUserMobile(mobile);
						// Role parent maps to 1; any other role maps to 2.
						if(StringUtils.NotNulL(userrole))
							contact.setUserRole("parent".equalsIgnoreCase(userrole)?1:2);
	        			
	        			m_application.updateContactItem(contact);
	        			
	        			EventBus.getDefault().post(new EventUpdateContactRes(userid, needupdate));
	            	}
	            }
	            @Override
	            public void onFailure(int statusCode, String message) {
	                logger.error("failure : " + statusCode + "," + message);
	                
	                EventBus.getDefault().post(new EventUpdateContactRes(userid, false));
	            }
			}, AccountUserGet.class);

		}
	}
	
	/**
	 * 用于通讯录的用户列表刷新
	 * @param event
	 */
	public void onEventBackgroundThread(EventContactManUpdateReq event){
		// Refreshes a group's contact list synchronously on a background thread. Each returned
		// user is upserted and the result is reported.
		logger.info("EventContactManUpdateReq");
			
		if(event == null || event.getGroupId() <= 0 || event.getHolderId() <= 0)
			return;
		
		long holderid = event.getHolderId();
		long groupid = event.getGroupId();
		
		if(m_application.isDebugMode())
		{
			EventBus.getDefault().post(new EventContactManUpdateRes(0, "请重试"));
		}else{
			SmartParams params = new SmartParams();
			params.put("groupid", groupid);
			String url = m_application.getApisServerURL() + "/nsm/users/"+holderid+"/contacts";
			NsmUsersContacts result = m_smartclient.getc(url, params, NsmUsersContacts.class);
	        // A missing result or user list answers "retry". An empty list still reports success.
	        if(result != null && result.getData() != null && result.getData().getUsers() != null){
	        	List<NsmUsersContacts.Item> users = result.getData().getUsers();
				for(NsmUsersContacts.Item user : users)
				{
					ContactItem contact = new ContactItem();
					contact.setUserDisplay(user.getDisplayname());
					contact.setUserId(user.getUserid());
					contact.setHolderId(holderid);
					contact.setGroupId(groupid);
					contact.setUserLogoURL(user.getHeadfile());
					contact.setUserMobile(user.getMobilephone());
					// Role is matched case-sensitively here, unlike in the single-contact update.
					contact.setUserRole("parent".equals(user.getUsertype())?1:2);
					contact.setUserLetter(user.getPyshortname());
					m_application.updateContactItem(contact);
				}
				EventBus.getDefault().post(new EventContactManUpdateRes(1, "操作成功"));
        	}else{
        		EventBus.getDefault().post(new EventContactManUpdateRes(0, "请重试"));
        	}
		}
	}
	
	/**
	 * 用于版本更新
	 * @param event
	 */
	public void onEventMainThread(EventCheckVersionReq event){
		// Asks the server for the latest version. Debug mode and a missing version both answer
		// with code 0.
		logger.info("EventCheckVersionReq");
			
		if(event == null)
			return;

		if(m_application.isDebugMode())
		{
			EventBus.getDefault().post(new EventCheckVersionRes(0, "请重试"));
		}else{
			SmartParams params = new SmartParams();
			params.put("apptype", m_application.getAppType());
			params.put("appvercode", m_application.getAppVerCode());
			params.put("ostype", "android");
			// osvercode is always sent as 1.
			params.put("osvercode", 1);
			
	        String url = m_application.getApisServerURL() + "/app/update/latest";
	        
			m_smartclient.get(url, params, new SmartCallback<AppUpdateLatest>(){
	            @Override
	            public void onSuccess(int statusCode, AppUpdateLatest result) {
	            	Version ver = result.getData();
	            	if(ver != null)
	            	{
	            		EventBus.getDefault().post(new EventCheckVersionRes(1, "成功", ver));
	            	}else{
	            		EventBus.getDefault().post(new EventCheckVersionRes(0, "请重试"));
	            	}
	            }
	            @Override
	            public void onFailure(int statusCode, String message) {
	                logger.error("failure : " + statusCode + "," + message);
	                
	                EventBus.getDefault().post(new EventCheckVersionRes(0, "请重试"));
	            }
			}, AppUpdateLatest.class, false);
	        
		}
	}

	/**
	 * 用于更新个推信息
	 */
	public void onEventMainThread(EventUpdateClientId event) {
		// Sends the third-party push client id to the API server. The result is only logged.
		logger.info("clientid="+event.getClientid());
		SmartParams params = new SmartParams();
		params.put("getuiclientid", event.getClientid());
		String url = m_application.getApisServerURL() + "/um/users/getuiinfo";
		
		m_smartclient.post(url, params, new SmartCallback<Result>() {
			@Override
			public void onSuccess(int statusCode, Result result) {
				
				logger.info("更新个推信息成功:"+statusCode+","+result);
			}
			@Override
			public void onFailure(int statusCode, String message) {
				logger.error("更新个推信息失败: " + statusCode + "," + message);
			}
		}, Result.class, false);
	}
	
	/**
	 * 用于分享统计
	 * @param event
	 */
	public void onEventMainThread(final EventShareStatisticsReq event){
		
		// Reports a share event by type and resource id to the auth server's /pskb/users/logs
		// endpoint. The result is only logged.
		SmartParams params = new SmartParams();
		params.put("type", event.getType());
		params.put("resid", event.getResId());
		String url = m_application.getAuthServerURL() + "/pskb/users/logs";
		
		//验证返回
		m_smartclient.post(url, params, new SmartCallback<Result>(){
	            @Override
	            public void onSuccess(int statusCode, Result result) {
	            	logger.info("分享统计成功");
	            }
	            @Override
	            public void onFailure(int statusCode, String message) {
	            	logger.info("分享统计失败: " + statusCode + "," + message);
	            }
		}, Result.class, false, false);
	
	}
	
	/**
	 * Null or empty input returns null. An unsupported charset falls back to the platform default.
	 */
	private String getUTF8String(byte[] data){
		String str = null;
		if(data != null && data.length != 0) {
           try {
        	   str = new String(data, "UTF-8");
           } catch (UnsupportedEncodingException e) {
        	   str = new String(data);
           }
        }
		return str;
	}
	
	/**
	 * Empty input returns null, so a type 1 message with empty text is sent without a payload.
	 */
	private byte[] getUTF8Bytes(String data){
		byte[] bytes = null;
		if(StringUtils.IsEmpty(data))
			bytes = null;
		else{
			 try {
				 bytes = data.getBytes("UTF-8");
	        } catch (UnsupportedEncodingException e) {
	        	bytes = data.getBytes();
	        }
		}
		
		return bytes;
	}
	
	/**
	 * Little-endian: 0x01020304 becomes {04, 03, 02, 01}. bytesToInt reverses it.
	 */
	public static byte[] intToBytes(int value) 
	{ 
	    byte[] src = new byte[4];  
	    src[3] =  (byte) ((value>>24) & 0xFF);  
	    src[2] =  (byte) ((value>>16) & 0xFF);  
	    src[1] =  (byte) ((value>>8)  & 0xFF);    
	    src[0] =  (byte) (value & 0xFF);   
	    return src; 
	}
	
	/**
	 * Big-endian: 0x01020304 becomes {01, 02, 03, 04}. bytesToInt2 reverses it, and the voice
	 * duration prefix uses this pair.
	 */
	public static byte[] intToBytes2(int value) 
	{ 
	    byte[] src = new byte[4];
	    src[0] =  (byte) ((value >> 24) & 0xFF);  
	    src[1] =  (byte) ((value >> 16) & 0xFF);  
	    src[2] =  (byte) ((value >>  8) & 0xFF);    
	    src[3] =  (byte) (value         & 0xFF);  
	    return src; 
	}
	
	//byte 与 int 的相互转换  
	public static int bytesToInt(byte[] src, int offset) {
	    // Reads 4 bytes from offset as little-endian. The array needs at least offset plus 4
	    // bytes.
	    int value;  
	    value = (int) ((src[offset] & 0xFF) 
	            | ((src[offset+1] & 0xFF)<<8) 
	            | ((src[offset+2] & 0xFF)<<16) 
	            | ((src[offset+3] & 0xFF)<<24));
	    return value;  
	}
	
	//byte 与 int 的相互转换  
	public static int bytesToInt2(byte[] src, int offset) {  
	    // Reads 4 bytes from offset as big-endian. Example: 00 00 00 07 gives 7.
	    int value;  
	    value = (int) (((src[offset] & 0xFF)<<24) 
	            | ((src[offset+1] & 0xFF)<<16) 
	            | ((src[offset+2] & 0xFF)<<8) 
	            | (src[offset+3] & 0xFF));  
	    return value;  
	}  

	/**
	 * 定时重试登录环信
	 */
	private class LoginHuanXinTask  extends TimerTask{
	
		/**
		 * Chat-login retry job run by loginTimer. It attempts the login on the first three runs,
		 * stops the timer on success, and stops it on an error once three attempts have started.
		 */
		private String userName;
		private String password;
		private int count;
		public LoginHuanXinTask(String userName, String password){
			this.userName = userName;
			this.password = password;
			
		}
		@Override
		public void run() {
			logger.error("count="+count);
			// Post-increment: the runs with count 0, 1 and 2 attempt a login. Later runs only
			// raise the counter.
			if(count++<3){
				EMChatManager.getInstance().login(userName, password, new EMCallBack() {

					@Override
					public void onSuccess() {
						logger.info("登录环信成功");
						
						// Cancelling and clearing both fields lets a later EventLoginHuanXinReq
						// start a new timer.
						if(loginTimer!=null){
							loginTimer.cancel();
							loginTimer=null;
							loginTask=null;
						}
						
						EMChatManager.getInstance().loadAllConversations();
						EventBus.getDefault().post(new EventLoginHuanXinRes(1,"登录环信成功"));
					}

					@Override
					public void onProgress(int arg0, String arg1) {

					}

					@Override
					public void onError(int arg0, final String arg1) {
						EventBus.getDefault().post(new EventLoginHuanXinRes(0,"登录环信失败:"+arg1));
						// The callback may arrive after later timer runs have incremented count,
						// so the timer stops on the first error seen once count has reached 3.
						if(count>=3){
							if(loginTimer!=null){
								loginTimer.cancel();
								loginTimer=null;
								loginTask=null;
								logger.error("已经重试3次，定时器结束");
							}
						}

					}
				});
			}
		
		}
		
	}
	
	public void onEventMainThread(EventSelectedUnreadMessageReq req) {
		// Checks for any stored MyMessage with read equal to '0' and posts true or false. The code
		// is always 1.
		List<MyMessage> list = m_application.getDbHelper().findAllByWhere(MyMessage.class, "read = '0'", "id DESC");
		if(list!=null&&list.size()>0) {
			EventBus.getDefault().post(new EventSelectedUnreadMessageRes(1, true));
		}else {
			EventBus.getDefault().post(new EventSelectedUnreadMessageRes(1, false));
		}
	}

}
