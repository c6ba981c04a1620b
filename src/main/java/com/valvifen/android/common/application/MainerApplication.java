/*
 * Holds the process-wide state that callers share, so onCreate must run first: it opens the
 * preferences and database that nearly every other method reads, records the network state and
 * installs a crash handler. Server addresses are read from preferences on each call and fall back
 * to the dispatch address until setServerURL stores others. Login mode, token, counters and crash
 * status are committed to preferences so they outlive the process. Users, contacts and queued
 * topics live in the database. Uploads, outgoing messages and last-message summaries are mirrored
 * in concurrent maps that the set...List methods reload as a whole.
 */
package com.valvifen.android.common.application;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import cc.zuv.android.database.SmartRecord;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.persist.CacheAnnouncement;
import com.valvifen.android.common.persist.CacheTopic;
import com.valvifen.android.common.persist.CacheUpload;
import com.valvifen.android.common.persist.Clazz;
import com.valvifen.android.common.persist.ContactItem;
import com.valvifen.android.common.persist.Grade;
import com.valvifen.android.common.persist.MessageItem;
import com.valvifen.android.common.persist.MessageLast;
import com.valvifen.android.common.persist.ResourceType;
import com.valvifen.android.common.persist.School;
import com.valvifen.android.common.persist.StartPage;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.common.response.impl.NsmTags;
import com.valvifen.android.common.ui.utility.DeviceInfo;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The application base: settings and login state in SharedPreferences ("mainer"), records in the
 * SmartRecord database, the working caches of the current user in memory.
 */
public class MainerApplication extends Application implements IConfig {

	/**
	 * Name of the private preferences file that every setting below is read from and committed to.
	 */
	public static final String PREFS = "mainer";
	private static final String KEY_DISP_URL = "disp_url";
	private static final String KEY_DEBUG_MODE = "debug_mode";

	// login modes kept under "login_mode"; they exclude each other
	private static final int LOGIN_USER = 1, LOGIN_THIRD = 2, LOGIN_ANONYM = 3;

	private SharedPreferences m_prefs;
	private SmartRecord m_dbhelper;
	private User m_user;
	/**
	 * Start from the active network in onCreate and change afterwards only through setConnected
	 * and setNetState.
	 */
	private boolean m_connected;
	private boolean m_wifi;
	private boolean m_mobile;
	private boolean m_pushlogined;
	/**
	 * The last crash trace's path and whether it was reported, loaded in onCreate; done defaults
	 * to true, so a fresh install has nothing to report.
	 */
	private String m_exceptionfile;
	private boolean m_exceptiondone;

	/**
	 * Concurrent maps let several threads read and write these caches without locking; the two
	 * lists below are guarded by synchronized methods instead.
	 */
	private final Map<String, CacheUpload> m_cacheuploads = new ConcurrentHashMap<String, CacheUpload>();
	private final Map<String, MessageItem> m_cachemessages = new ConcurrentHashMap<String, MessageItem>();
	private final Map<Long, MessageLast> m_messagelasts = new ConcurrentHashMap<Long, MessageLast>();
	private final List<ResourceType> m_restypes = new ArrayList<ResourceType>();
	private final List<NsmTags.Tag> m_grades = new ArrayList<NsmTags.Tag>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Opened before anything else, since the rest of onCreate and almost every method read
		// m_prefs.
		m_prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		m_dbhelper = new SmartRecord(this, "mainer.db");
		// getActiveNetworkInfo returns null with no network, and every flag then falls to false.
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		m_connected = info != null && info.isConnected();
		setNetState(info != null && info.getType() == ConnectivityManager.TYPE_WIFI,
				info != null && info.getType() == ConnectivityManager.TYPE_MOBILE);
		m_exceptionfile = m_prefs.getString("exception_file", null);
		m_exceptiondone = m_prefs.getBoolean("exception_done", true);
		// Restores the list that addResType last saved, so resource types show before any reload.
		String types = m_prefs.getString("res_types", null);
		if (types != null)
			m_restypes.addAll(new Gson().<List<ResourceType>>fromJson(types, new TypeToken<List<ResourceType>>() {}.getType()));
		// If the default handler is already a CrashHandler, its inner handler is wrapped instead,
		// so handlers never nest and a crash is written only once.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
				previous instanceof CrashHandler ? ((CrashHandler) previous).previous : previous));
	}

	public SmartRecord getDbHelper() {
		return m_dbhelper;
	}

	// settings

	public String getAppType() {
		return APP_TYPE;
	}

	// 1 parent, 2 teacher, 3 master: the role the push server is told at logon
	public int getUserRole() {
		// Any app type other than parent or master maps to 2; with APP_TYPE "teacher" the result
		// is 2.
		return "parent".equalsIgnoreCase(getAppType()) ? 1 : "master".equalsIgnoreCase(getAppType()) ? 3 : 2;
	}

	public int getAppVerCode() {
		// A failed package lookup yields 0 instead of an exception.
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public String getAppVerName() {
		return DeviceInfo.getAppVersion(this);
	}

	public boolean isDebugMode() {
		return m_prefs.getBoolean(KEY_DEBUG_MODE, false);
	}

	public boolean isInnerChannel() {
		return m_prefs.getBoolean("inner_channel", false);
	}

	public boolean isFirstRun() {
		return m_prefs.getBoolean("first_run", true);
	}

	public void setFirstRun(boolean first) {
		// commit writes synchronously, so the value is on disk when the call returns; the other
		// setters rely on this too.
		m_prefs.edit().putBoolean("first_run", first).commit();
	}

	// the IM account of the feedback service
	public String getHuanxin_config() {
		return m_prefs.getString("huanxin_config", "xbdedu");
	}

	public void setHuanxin_config(String account) {
		m_prefs.edit().putString("huanxin_config", account).commit();
	}

	// servers: the dispatch address is a setting, the others come from dispatch (until then the dispatch address)

	public String getDispServerURL() {
		return m_prefs.getString(KEY_DISP_URL, DEFAULT_DISP_URL);
	}

	// where the service checks that the network answers: a setting, by default the dispatch server
	public String getConnectivityURL() {
		return m_prefs.getString("connectivity_url", getDispServerURL());
	}

	public void setDispServerURL(String url) {
		m_prefs.edit().putString(KEY_DISP_URL, url).commit();
	}

	/**
	 * All five addresses go into one commit, so a getter never sees a mix of old and new values.
	 */
	public void setServerURL(String apis, String auth, String file, String pushhost, int pushport) {
		m_prefs.edit().putString("apis_url", apis).putString("auth_url", auth).putString("file_url", file)
				.putString("push_host", pushhost).putInt("push_port", pushport).commit();
	}

	public String getApisServerURL() {
		return m_prefs.getString("apis_url", getDispServerURL());
	}

	public String getAuthServerURL() {
		return m_prefs.getString("auth_url", getDispServerURL());
	}

	public String getFileServerURL() {
		return m_prefs.getString("file_url", getDispServerURL());
	}

	public String getPushServerHost() {
		return m_prefs.getString("push_host", Uri.parse(getDispServerURL()).getHost());
	}

	public int getPushServerPort() {
		return m_prefs.getInt("push_port", 0);
	}

	// where the file server serves a stored file; a full URL is kept as it is
	public String getFileURL(String filename) {
		if (filename == null || filename.startsWith("http://") || filename.startsWith("https://"))
			return filename;
		return getFileServerURL() + "/file/" + Uri.encode(filename);
	}

	public String getFileURL(String filename, int filetype) {
		String url = getFileURL(filename);
		// filetype is appended only when the URL has no query yet, e.g. ...?filetype=2; a full URL
		// with its own query is left as it is.
		return url == null || url.contains("?") ? url : url + "?filetype=" + filetype;
	}

	// a picture scaled to fit width x height
	public String getFileURL(String filename, int filetype, int width, int height) {
		String url = getFileURL(filename, filetype);
		// Width and height follow only a filetype query, giving
		// ...?filetype=2&width=100&height=80; any other URL is returned unchanged.
		return url == null || !url.contains("?filetype=") ? url : url + "&width=" + width + "&height=" + height;
	}

	// network

	public boolean isConnected() {
		return m_connected;
	}

	public void setConnected(boolean connected) {
		m_connected = connected;
	}

	public void setNetState(boolean wifi, boolean mobile) {
		m_wifi = wifi;
		m_mobile = mobile;
	}

	public boolean isWifi() {
		return m_wifi;
	}

	public boolean isMobile() {
		return m_mobile;
	}

	// login state and token

	public boolean isUserLogined() {
		// A single int under "login_mode" holds the mode, so at most one of the three logins reads
		// true; 0 means none.
		return m_prefs.getInt("login_mode", 0) == LOGIN_USER;
	}

	public void setUserLogined(boolean logined) {
		setLoginMode(LOGIN_USER, logined);
	}

	public boolean isThirdLogined() {
		return m_prefs.getInt("login_mode", 0) == LOGIN_THIRD;
	}

	public void setThirdLogined(boolean logined) {
		setLoginMode(LOGIN_THIRD, logined);
	}

	public boolean isAnonymLogined() {
		return m_prefs.getInt("login_mode", 0) == LOGIN_ANONYM;
	}

	public void setAnonymLogined(boolean logined) {
		setLoginMode(LOGIN_ANONYM, logined);
	}

	/**
	 * Turning a mode on overwrites any other. Turning it off clears the key only when that same
	 * mode is stored, so setThirdLogined(false) after a user login leaves the user logged in.
	 */
	private void setLoginMode(int mode, boolean on) {
		if (on)
			m_prefs.edit().putInt("login_mode", mode).commit();
		else if (m_prefs.getInt("login_mode", 0) == mode)
			m_prefs.edit().putInt("login_mode", 0).commit();
	}

	// the push connection's logon lasts as long as the connection, so it is not kept
	public boolean isPushLogined() {
		return m_pushlogined;
	}

	public void setPushLogined(boolean logined) {
		m_pushlogined = logined;
	}

	public String getToken() {
		return m_prefs.getString("token", null);
	}

	public long getTtl() {
		return m_prefs.getLong("ttl", 0);
	}

	/**
	 * The token and its ttl are written together in one commit.
	 */
	public void setToken(String token, long ttl) {
		m_prefs.edit().putString("token", token).putLong("ttl", ttl).commit();
	}

	public void setThirdToken(String token) {
		m_prefs.edit().putString("third_token", token).commit();
	}

	public void setThirdType(String type) {
		m_prefs.edit().putString("third_type", type).commit();
	}

	// a device id of this install, the anonymous user's account
	public String getAnonyId() {
		// Created once per install as a 32-character hex UUID without hyphens, then reused.
		String id = m_prefs.getString("anony_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			m_prefs.edit().putString("anony_id", id).commit();
		}
		return id;
	}

	public String getGtClientId() {
		return m_prefs.getString("gt_clientid", null);
	}

	public void setGtClientId(String clientid) {
		m_prefs.edit().putString("gt_clientid", clientid).commit();
	}

	// users: the current user is the last one set active; its userId is kept under "user_id"

	public synchronized void setUser(User user) {
		// Every user is saved, but only an active one becomes current and has its id persisted. An
		// inactive user with the current id just refreshes the copy in memory and leaves "user_id"
		// as it is.
		m_dbhelper.save(user);
		if (user.isActive()) {
			m_user = user;
			m_prefs.edit().putLong("user_id", user.getUserId()).commit();
		} else if (m_user != null && m_user.getUserId() == user.getUserId()) {
			m_user = user;
		}
	}

	public synchronized User getCurrentUser() {
		// After a restart the user is loaded from the database on first use; if no row matches,
		// m_user stays null and the lookup runs again on the next call.
		if (m_user == null && m_prefs.contains("user_id"))
			m_user = getUser(m_prefs.getLong("user_id", 0));
		return m_user;
	}

	public long getCurrentUserId() {
		User user = getCurrentUser();
		return user == null ? 0 : user.getUserId();
	}

	public String getUserAccount() {
		User user = getCurrentUser();
		return user == null ? null : user.getUserAccount();
	}

	public User getUser(long userid) {
		return first(m_dbhelper.findAllByWhere(User.class, "userId = ?", userid));
	}

	public User getUserByAccount(String account) {
		return first(m_dbhelper.findAllByWhere(User.class, "userAccount = ?", account));
	}

	public User getUserByMobile(String mobile) {
		return first(m_dbhelper.findAllByWhere(User.class, "userMobile = ?", mobile));
	}

	/**
	 * Returns the first element, or null for a null or empty list, so the lookups return null when
	 * nothing matches.
	 */
	private static <T> T first(List<T> list) {
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	// uploads: the current user's in memory by path; db also writes them to the database

	public CacheUpload getCacheUpload(String path) {
		return m_cacheuploads.get(path);
	}

	public void updateCacheUpload(CacheUpload upload) {
		// Keyed by file path, so a later upload of the same path replaces the earlier one in
		// memory.
		m_cacheuploads.put(upload.getFilePath(), upload);
		m_dbhelper.save(upload);
	}

	public void removeCacheUpload(String path) {
		m_cacheuploads.remove(path);
		// Memory and database are cleared together so the two stay in step.
		m_dbhelper.deleteByWhere(CacheUpload.class, "filePath = ?", path);
	}

	// an upload of the user still without a stored name
	public CacheUpload getUnCacheUpload(long userid) {
		// The map's iteration order is unspecified, so with several matches any one may come back;
		// an empty file name counts the same as null.
		for (CacheUpload upload : m_cacheuploads.values())
			if (upload.getHolderId() == userid && (upload.getFileName() == null || upload.getFileName().isEmpty()))
				return upload;
		return null;
	}

	public void setCacheUploadList(List<CacheUpload> uploads, boolean db) {
		// Replaces the whole in-memory set; with db false, memory is only filled from rows already
		// stored.
		m_cacheuploads.clear();
		for (CacheUpload upload : uploads) {
			m_cacheuploads.put(upload.getFilePath(), upload);
			if (db)
				m_dbhelper.save(upload);
		}
	}

	public void clearCacheUpload(boolean db) {
		// Rows are deleted before the map is cleared, since the paths to delete are read from the
		// map.
		if (db)
			for (CacheUpload upload : m_cacheuploads.values())
				m_dbhelper.deleteByWhere(CacheUpload.class, "filePath = ?", upload.getFilePath());
		m_cacheuploads.clear();
	}

	// topics and announcements waiting to be published

	public List<CacheTopic> getCacheTopic(long userid) {
		return m_dbhelper.findAllByWhere(CacheTopic.class, "holderId = ?", userid);
	}

	public void updateCacheTopic(CacheTopic topic) {
		m_dbhelper.save(topic);
	}

	public void removeCacheTopic(String eventid) {
		m_dbhelper.deleteByWhere(CacheTopic.class, "eventId = ?", eventid);
	}

	public void updateCacheAnnouncement(CacheAnnouncement announcement) {
		m_dbhelper.save(announcement);
	}

	public void removeCacheAnnouncement(String eventid) {
		m_dbhelper.deleteByWhere(CacheAnnouncement.class, "eventId = ?", eventid);
	}

	// chat: messages being sent wait in memory by event id; the sent and received ones are stored

	public void updateCacheMessage(MessageItem item) {
		// Pending messages are kept only in memory, keyed by event id, until removeCacheMessage;
		// they are not written to the database.
		m_cachemessages.put(item.getEventId(), item);
	}

	public MessageItem getCacheMessage(String eventid) {
		return m_cachemessages.get(eventid);
	}

	/**
	 * Filters the pending messages by holder into a new list that the caller may change.
	 */
	public List<MessageItem> getCacheMessage(long userid) {
		List<MessageItem> list = new ArrayList<MessageItem>();
		for (MessageItem item : m_cachemessages.values())
			if (item.getHolderId() == userid)
				list.add(item);
		return list;
	}

	public void removeCacheMessage(String eventid) {
		m_cachemessages.remove(eventid);
	}

	public void addMessageItem(MessageItem item) {
		m_dbhelper.save(item);
	}

	// the last message per peer: the current user's in memory; db also writes the database

	public MessageLast getMessageLast(long userid) {
		return m_messagelasts.get(userid);
	}

	public void updateMessageLast(MessageLast last) {
		// Keyed by the peer's userId, so each peer has at most one entry.
		m_messagelasts.put(last.getUserId(), last);
		m_dbhelper.save(last);
	}

	public void setMessageLastList(List<MessageLast> lasts, boolean db) {
		m_messagelasts.clear();
		for (MessageLast last : lasts) {
			m_messagelasts.put(last.getUserId(), last);
			if (db)
				m_dbhelper.save(last);
		}
	}

	public void clearMessageLastList(boolean db) {
		// Rows are deleted per key before the map is cleared, for the same reason as in
		// clearCacheUpload.
		if (db)
			for (Long userid : m_messagelasts.keySet())
				m_dbhelper.deleteByWhere(MessageLast.class, "userId = ?", userid);
		m_messagelasts.clear();
	}

	// contacts, schools, grades and classes

	// anygroup: when the user is no contact in that group, the holder's contact in any group
	public ContactItem getContactItem(long holderid, long groupid, long userid, boolean anygroup) {
		// Looks first for the exact holder, group and user. With anygroup the group is then
		// dropped, so a user known only in group 7 is still found when group 9 is asked for.
		ContactItem contact = first(m_dbhelper.findAllByWhere(ContactItem.class,
				"holderId = ? AND groupId = ? AND userId = ?", holderid, groupid, userid));
		if (contact == null && anygroup)
			contact = first(m_dbhelper.findAllByWhere(ContactItem.class, "holderId = ? AND userId = ?", holderid, userid));
		return contact;
	}

	public void updateContactItem(ContactItem contact) {
		// Upserts by holder, group and user: an existing row lends its id, so update overwrites
		// that row instead of adding a second one.
		ContactItem stored = getContactItem(contact.getHolderId(), contact.getGroupId(), contact.getUserId(), false);
		if (stored == null) {
			m_dbhelper.save(contact);
		} else {
			contact.setId(stored.getId());
			m_dbhelper.update(contact);
		}
	}

	public School getSchool(long schoolid) {
		return first(m_dbhelper.findAllByWhere(School.class, "schoolId = ?", schoolid));
	}

	public void updateSchool(School school) {
		m_dbhelper.save(school);
	}

	public void setGradeList(List<Grade> grades) {
		for (Grade grade : grades)
			m_dbhelper.save(grade);
	}

	public void setClazzList(List<Clazz> classes) {
		for (Clazz clazz : classes)
			m_dbhelper.save(clazz);
	}

	// resource grades ("全部" and the tags) in memory

	public synchronized List<NsmTags.Tag> getGrades() {
		// Returns a copy, so callers can iterate without the lock while other threads add grades.
		return new ArrayList<NsmTags.Tag>(m_grades);
	}

	public synchronized void clearGrads() {
		m_grades.clear();
	}

	public synchronized void addGrade(NsmTags.Tag grade) {
		m_grades.add(grade);
	}

	public synchronized void addAllGrades(List<NsmTags.Tag> grades) {
		m_grades.addAll(grades);
	}

	// resource types, kept as JSON under "res_types" so that the last list shows at the next start

	public synchronized List<ResourceType> getResTypeList() {
		return new ArrayList<ResourceType>(m_restypes);
	}

	public synchronized void clearResType() {
		m_restypes.clear();
		m_prefs.edit().remove("res_types").commit();
	}

	public synchronized void addResType(ResourceType type) {
		m_restypes.add(type);
		// The whole list is rewritten as JSON on every add, so the saved copy always matches
		// memory.
		m_prefs.edit().putString("res_types", new Gson().toJson(m_restypes)).commit();
	}

	public void clearHisWords() {
		m_prefs.edit().remove("his_words").commit();
	}

	// start pages

	public List<StartPage> getStartPages() {
		return m_dbhelper.findAll(StartPage.class);
	}

	public void deleteStartPages() {
		m_dbhelper.deleteAll(StartPage.class);
	}

	public int getStartPageVersion() {
		return m_prefs.getInt("startpage_version", 0);
	}

	public void setStartPageVersion(int version) {
		m_prefs.edit().putInt("startpage_version", version).commit();
	}

	// unread counts by kind (1 topics, 2 topic replies, 3 notices) and by notice type, under "unread_<kind>", "unread_inform_<type>"

	public void putCacheUnread(byte kind, int count) {
		m_prefs.edit().putInt("unread_" + kind, count).commit();
	}

	public synchronized void increCacheUnread(byte kind) {
		// synchronized keeps the read and the increment together, so two concurrent calls add 2;
		// kind 1 counts under "unread_1".
		putCacheUnread(kind, m_prefs.getInt("unread_" + kind, 0) + 1);
	}

	public synchronized void increCacheInformUnread(int noticetype) {
		String key = "unread_inform_" + noticetype;
		// The same read-then-write under the lock; for example, notice type 3 counts under
		// "unread_inform_3".
		m_prefs.edit().putInt(key, m_prefs.getInt(key, 0) + 1).commit();
	}

	public void clearCacheUnread() {
		SharedPreferences.Editor editor = m_prefs.edit();
		// Removes every key with the "unread_" prefix, both kinds and notice types, in one commit.
		for (String key : m_prefs.getAll().keySet())
			if (key.startsWith("unread_"))
				editor.remove(key);
		editor.commit();
	}

	// notifications

	public void notifierShow(int id, String title, String text, byte type) {
		Notification.Builder builder = new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(title).setContentText(text).setWhen(System.currentTimeMillis()).setAutoCancel(true);
		// Tapping the notification opens the app's launch activity; with no launch intent the
		// notification is only shown.
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// The notification id doubles as the request code, so each id keeps its own PendingIntent.
		// A mutability flag is required on Android 12 and later.
		if (launch != null)
			builder.setContentIntent(PendingIntent.getActivity(this, id, launch,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		notifier().notify(id, builder.build());
	}

	public void notifierCancel(int id) {
		notifier().cancel(id);
	}

	public void notifierCancelAll() {
		notifier().cancelAll();
	}

	private NotificationManager notifier() {
		return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	// paths: folders under the app's external files (or internal files) folder, made on demand

	private String folder(String name) {
		// getExternalFilesDir returns null when external storage is unavailable, and the internal
		// files folder is used then; mkdirs does nothing for a folder that already exists.
		File base = getExternalFilesDir(null);
		File dir = new File(base != null ? base : getFilesDir(), name);
		dir.mkdirs();
		return dir.getPath();
	}

	// a new file for an image (a compressed upload)
	public String getUserImageFilePath() {
		// The random UUID name gives each call a new path; no file exists until the caller writes
		// one.
		return folder("image") + "/" + UUID.randomUUID() + ".jpg";
	}

	// a new file for a received voice message
	public String getUserAudioFilePath() {
		return folder("audio") + "/" + UUID.randomUUID() + ".amr";
	}

	public String getStartPageCachePath() {
		return folder("startpage");
	}

	public String getResourceCachePath() {
		return folder("resource");
	}

	// crash reports: the last crash's file, and whether it was reported

	public String getExceptionFile() {
		return m_exceptionfile;
	}

	public boolean isExceptionDone() {
		return m_exceptiondone;
	}

	/**
	 * Changes memory only; saveException persists the same values, and the crash handler calls
	 * both.
	 */
	public void setException(String file, boolean done) {
		m_exceptionfile = file;
		m_exceptiondone = done;
	}

	public void saveException(String file, boolean done) {
		m_prefs.edit().putString("exception_file", file).putBoolean("exception_done", done).commit();
	}

	// writes an uncaught exception's trace to a file for the next report, then hands it on
	private class CrashHandler implements Thread.UncaughtExceptionHandler {
		final Thread.UncaughtExceptionHandler previous;

		CrashHandler(Thread.UncaughtExceptionHandler previous) {
			this.previous = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			try {
				// The trace goes to crash-<millis>.txt in the exception folder, named by the crash
				// time in milliseconds.
				File file = new File(folder("exception"), "crash-" + System.currentTimeMillis() + ".txt");
				PrintWriter writer = new PrintWriter(file, "UTF-8");
				ex.printStackTrace(writer);
				writer.close();
				// done false marks the trace as not yet reported, both in memory and in
				// preferences, so the next start can find it.
				setException(file.getPath(), false);
				saveException(file.getPath(), false);
			} catch (Exception e) {
				// nothing more to do while the process dies
			}
			// Handing on lets the platform's handler end the crash as it would without this class;
			// any failure while writing was swallowed above, so this step always runs.
			if (previous != null)
				previous.uncaughtException(thread, ex);
		}
	}
}
