/*
 * Exercises the service's data jobs against the backend fake from ServiceTestBase. Requests go out
 * as events through post and replies come back through await; results are read from the backend's
 * files, topics, notices, users and logs, and from the local database through count. Jobs the
 * service keeps in fields are called directly with run, which takes the Runnable held in a named
 * service field. Two application subclasses, chosen per test with Robolectric's Config, change the
 * app type and with it the limits the jobs enforce.
 */
package com.valvifen.android.common.service;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.valvifen.android.common.event.*;
import com.valvifen.android.common.persist.*;
import com.valvifen.android.common.response.PSKBResourceType;
import com.valvifen.android.resource.application.MyKidApplication;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The service's data jobs: uploads, topics and announcements, school, contact and version data, unread messages, resource types and start pages. */
public class DataJobsTest extends ServiceTestBase {

	public static class ParentApp extends MyKidApplication {
		/**
		 * Only the exact ParentApp reports parent; MasterApp inherits this body and reports
		 * master, so one override serves both.
		 */
		public String getAppType() { return getClass() == ParentApp.class ? "parent" : "master"; }
	}

	public static class MasterApp extends ParentApp {
	}

	private String file(String name, byte[] data) throws Exception {
		// Written under the app's files directory; the returned path is what the jobs take as
		// input.
		File f = new File(app.getFilesDir(), name);
		Files.write(f.toPath(), data);
		return f.getPath();
	}

	private byte[] stored(Object name) {
		// Read under the backend's lock, the same lock the test takes when it changes backend
		// data.
		synchronized (backend) {
			return backend.files.get(name);
		}
	}

	/**
	 * Takes the Runnable stored in the named service field through field() and runs it on the test
	 * thread.
	 */
	private void run(String runnable) throws Exception {
		((Runnable) field(service, runnable)).run();
	}

	/**
	 * A cache entry tying a file path to its holder, the form the upload retry reads.
	 */
	private static CacheUpload upload(long uid, String path) {
		CacheUpload up = new CacheUpload();
		up.setHolderId(uid);
		up.setFilePath(path);
		return up;
	}

	private String topicRes() {
		// Code and message joined, so code 1 with the success text gives the single string the
		// tests compare.
		EventCacheTopicChangeRes res = await(EventCacheTopicChangeRes.class);
		return res.getResultCode() + res.getResultMsg();
	}

	@Test
	public void uploadCompressesCachesAndDropsMissing() throws Exception {
		long uid = login();
		String small = file("a.txt", "hello".getBytes());
		// 400 by 300 random pixels from a fixed seed give a large PNG that the upload must
		// recompress, and the same image on every run.
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Random r = new Random(1);
		// i walks all 120000 pixels row by row; for example, i = 401 sets x 1, y 1.
		for (int i = 0; i < 400 * 300; i++)
			img.setRGB(i % 400, i / 400, r.nextInt());
		File big = new File(app.getFilesDir(), "big.png");
		ImageIO.write(img, "png", big);
		// A path that never exists, cached for upload first so the test can see its entry dropped.
		String gone = small + ".gone";
		app.updateCacheUpload(upload(uid, gone));

		post(new EventUploadFileReq(uid, "e1", Arrays.asList(small, big.getPath(), gone), 2));
		EventUploadFileRes res = await(EventUploadFileRes.class);
		assertEquals(1, res.getResultCode());
		// The nonexistent path is left out of the file map; only the two real files get stored
		// names.
		assertEquals(new HashSet<>(Arrays.asList(small, big.getPath())), res.getFileMap().keySet());
		String name = res.getFileMap().get(small);
		assertArrayEquals("hello".getBytes(), stored(name));
		Path back = new File(small + ".back").toPath();
		// Fetches the stored file through the app's file URL, so the download path is checked too.
		Files.copy(new URL(app.getFileURL(name)).openStream(), back);
		assertArrayEquals("hello".getBytes(), Files.readAllBytes(back));
		assertNull(app.getCacheUpload(gone));
		// sent as a compressed JPEG
		byte[] jpeg = stored(res.getFileMap().get(big.getPath()));
		// 0xff, 0xd8 are the JPEG start marker; the width check shows recompression kept the
		// 400-pixel width.
		assertEquals(0xffd8, (jpeg[0] & 0xff) << 8 | jpeg[1] & 0xff);
		assertEquals(400, ImageIO.read(new ByteArrayInputStream(jpeg)).getWidth());

		// An empty file list is answered with code 0.
		post(new EventUploadFileReq(uid, "e2", new ArrayList<>(), 2));
		assertEquals(0, await(EventUploadFileRes.class).getResultCode());
	}

	@Test
	public void retriesResendUploadUnlessWifiLimitedAndTriedTopic() throws Exception {
		long uid = login();
		String path = file("b.txt", "retry".getBytes());
		app.updateCacheUpload(upload(uid, path));
		User user = app.getCurrentUser();
		// The saved user carries the wifi limit that the first run must respect.
		user.setWifiLimit(true);
		app.setUser(user);
		// Under this net state with the limit on, the retry posts no upload request at all.
		app.setNetState(false, true);
		run("cache_upload");
		synchronized (events) {
			assertFalse(events.toString().contains("EventUploadFileReq"));
		}
		// After the net state changes, the same job resends, and the cache entry gains the stored
		// file name.
		app.setNetState(true, false);
		run("cache_upload");
		assertEquals(1, await(EventUploadFileRes.class).getResultCode());
		assertArrayEquals("retry".getBytes(), stored(app.getCacheUpload(path).getFileName()));

		// t0 has never been submitted, while t1 has one failed try. The topic job resends only t1
		// and deletes it on success, leaving t0 cached.
		app.updateCacheTopic(new CacheTopic("t0", uid, 111, "未试过", Arrays.asList(path)));
		CacheTopic tried = new CacheTopic("t1", uid, 111, "重试", Arrays.asList(path));
		tried.setSubmitNum(1);
		app.updateCacheTopic(tried);
		run("cache_topic");
		assertEquals("1发布成功", topicRes());
		assertEquals(1, backend.topics.size());
		assertEquals("重试", backend.topics.get(0).get("contents"));
		assertEquals(1, count(CacheTopic.class, "eventId = ?", "t0"));
		assertEquals(0, count(CacheTopic.class, "eventId = ?", "t1"));
	}

	@Test
	public void publishTopicAndRefusals() throws Exception {
		long uid = login();
		// Two one-byte photos holding 1 and 2.
		List<String> photos = Arrays.asList(file("p1.jpg", new byte[] { 1 }), file("p2.jpg", new byte[] { 2 }));
		post(new EventCacheTopicChangeReq(new CacheTopic("t1", uid, 111, "今天画画", photos)));
		assertEquals("1发布成功", topicRes());
		Map<String, Object> topic = backend.topics.get(0);
		assertEquals("111/今天画画", topic.get("groupid") + "/" + topic.get("contents"));
		List<?> names = (List<?>) topic.get("photos");
		// The stored bytes sum to 3 only if both distinct photos were uploaded under the names the
		// topic lists.
		assertEquals(3, stored(names.get(0))[0] + stored(names.get(1))[0]);
		// A published topic leaves no cache entry.
		assertEquals(0, count(CacheTopic.class, "eventId = ?", "t1"));

		// 17 copies exceed the default app's 16-photo limit, so the request is refused with that
		// limit in the message.
		post(new EventCacheTopicChangeReq(new CacheTopic("t2", uid, 111, "x", Collections.nCopies(17, photos.get(0)))));
		assertEquals("0最多只能发布16张图片", topicRes());
		// The backend does not know group 999; the refusal keeps the cache entry and counts the
		// try in submitNum.
		post(new EventCacheTopicChangeReq(new CacheTopic("t3", uid, 999, "x", photos)));
		assertEquals("0群组不存在", topicRes());
		assertEquals(1, count(CacheTopic.class, "eventId = ? AND submitNum = 1", "t3"));
		// Neither refusal reached the backend's topic list.
		assertEquals(1, backend.topics.size());
	}

	@Test
	@Config(application = ParentApp.class)
	public void parentAppTopicTakesTwelvePhotos() {
		// ParentApp allows 12, so 13 paths are refused. The paths need not exist and no login
		// happens, so the count is checked before either matters.
		post(new EventCacheTopicChangeReq(new CacheTopic("t", 1, 111, "x", Collections.nCopies(13, "/none.jpg"))));
		assertEquals("0最多只能发布12张图片", topicRes());
	}

	@Test
	public void publishAnnouncementAndRefusals() throws Exception {
		long uid = login();
		String photo = file("n.jpg", new byte[] { 7, 7 });
		post(new EventCacheAnnouncementReq(new CacheAnnouncement("n1", uid, 1, 2, "放假通知", "明天放假", Arrays.asList(photo), "111", 1)));
		assertEquals(1, await(EventCacheAnnouncementRes.class).getResultCode());
		Map<String, Object> n = backend.notices.get(0);
		// Each request field arrives under the backend's own key; they are joined with slashes for
		// one comparison.
		assertEquals("1/2/放假通知/明天放假/[111]/1", n.get("schoolid") + "/" + n.get("noticetype") + "/" + n.get("title")
				+ "/" + n.get("contents") + "/" + n.get("recvgroupids") + "/" + n.get("readertype"));
		assertArrayEquals(new byte[] { 7, 7 }, stored(((List<?>) n.get("photos")).get(0)));
		assertEquals(0, count(CacheAnnouncement.class, "eventId = ?", "n1"));

		// Five photos exceed the four an announcement allows.
		post(new EventCacheAnnouncementReq(new CacheAnnouncement("n2", uid, 1, 2, "t", "c", Collections.nCopies(5, photo), "111", 1)));
		EventCacheAnnouncementRes res = await(EventCacheAnnouncementRes.class);
		assertEquals("0最多只能发布4张图片", res.getResultCode() + res.getResultMsg());
		// An announcement with no fields set is refused with code 0.
		post(new EventCacheAnnouncementReq(new CacheAnnouncement()));
		assertEquals(0, await(EventCacheAnnouncementRes.class).getResultCode());
		assertEquals(1, backend.notices.size());
	}

	@Test
	public void schoolDataUpdatesSchoolAndFeatureFlags() {
		long uid = login();
		post(new EventLoadSchoolData(1, 1));
		// Polled, because school data is saved without a reply event. The row must carry the
		// holder, the name, the teacher group and the three feature flags 1, 0, 1.
		until(() -> count(School.class, "schoolId = 1 AND holderId = ? AND schoolName = ? AND teacherGroupId = 102"
				+ " AND showParentContact = 1 AND showTeachPlan = 0 AND showCocComment = 1", uid, "阳光幼儿园") == 1);
	}

	@Test
	@Config(application = MasterApp.class)
	public void masterSchoolDataStoresGradesAndClasses() {
		login();
		post(new EventLoadSchoolData(1, 1));
		// In the master app the same request also stores the school's classes and grades; three
		// classes are expected for school 1.
		until(() -> count(Clazz.class, "schoolId = 1") == 3);
		assertEquals(1, count(Clazz.class, "classId = 22 AND groupId = 122 AND gradeId = 2 AND gradeName = ? AND className = ?", "中班", "中二班"));
		assertEquals(1, count(Grade.class, "schoolId = 1 AND gradeId = 1 AND gradeName = ?", "小班"));
	}

	@Test
	public void contactUpdateAndListRefresh() {
		long uid = login();
		EventUpdateContactReq one = new EventUpdateContactReq(501, 111, uid);
		post(one);
		EventUpdateContactRes res = await(EventUpdateContactRes.class);
		// The first update reports a change and stores the contact's display name.
		assertEquals(501 + "/true", res.getUserId() + "/" + res.isNeedUpdate());
		assertEquals("王丽", app.getContactItem(uid, 111, 501, false).getUserDisplay());
		// The same request again reports nothing new.
		post(one);
		assertFalse(await(EventUpdateContactRes.class).isNeedUpdate());
		synchronized (backend) {
			// Changing the name on the backend makes the next update report a change and store the
			// new name.
			backend.users.get(501L).realname = "王老师";
		}
		post(one);
		assertTrue(await(EventUpdateContactRes.class).isNeedUpdate());
		assertEquals("王老师", app.getContactItem(uid, 111, 501, false).getUserDisplay());

		// The list refresh for group 111 stores the other members with role, display name and
		// initial letter.
		post(new EventContactManUpdateReq(111, uid));
		assertEquals(1, await(EventContactManUpdateRes.class).getResultCode());
		assertEquals(1, count(ContactItem.class, "holderId = ? AND groupId = 111 AND userId = 502 AND userRole = 1"
				+ " AND userDisplay = ? AND userLetter = ?", uid, "敏敏妈妈", "Z"));
	}

	@Test
	public void versionClientIdAndShareLog() {
		long uid = login();
		post(new EventCheckVersionReq());
		EventCheckVersionRes res = await(EventCheckVersionRes.class);
		assertEquals("1/1/1.0", res.getResultCode() + "/" + res.getVersion().getAppvercode() + "/" + res.getVersion().getAppvername());
		post(new EventUpdateClientId("cid-9"));
		// The client id and the share log reach the backend with no reply event, so both are
		// polled.
		until(() -> "cid-9".equals(backend.account(A).getuiclientid));
		post(new EventShareStatisticsReq(2, 42));
		// The share request's two numbers arrive as type and resid beside the user id.
		until(() -> backend.logs.toString().startsWith("[{userid=" + uid + ", type=2, resid=42,"));
	}

	@Test
	public void unreadPushMessageQuery() {
		post(new EventSelectedUnreadMessageReq());
		// With no message saved yet, the query answers false.
		assertFalse(await(EventSelectedUnreadMessageRes.class).isUnreadmessage());
		MyMessage m = new MyMessage(1, 1, 0, 5, 0, "t", "m", null, null, false);
		app.getDbHelper().save(m);
		post(new EventSelectedUnreadMessageReq());
		assertTrue(await(EventSelectedUnreadMessageRes.class).isUnreadmessage());
		// Marking the saved message read turns the answer back to false.
		m.setRead(true);
		app.getDbHelper().update(m);
		post(new EventSelectedUnreadMessageReq());
		assertFalse(await(EventSelectedUnreadMessageRes.class).isUnreadmessage());
	}

	@Test
	public void resourceTypesAndGrades() throws Exception {
		// Grades load once when the app starts; clearing them and asking again must reload the
		// same four.
		until(() -> app.getGrades().size() == 4);
		app.clearGrads();
		post(new EventResourceGradesReq());
		until(() -> app.getGrades().size() == 4);
		// The first and last grade names joined and compared as one string.
		assertEquals("全部大班", app.getGrades().get(0).getName() + app.getGrades().get(3).getName());

		// The categories come straight from the backend's seed JSON and are turned into CatItem
		// objects with Gson.
		JsonElement cats = ((JsonObject) field(backend, "m_seed")).get("categorys");
		post(new EventResourceTypeReq(Arrays.asList(new Gson().fromJson(cats, PSKBResourceType.CatItem[].class))));
		assertEquals(1, await(EventLoadResourceTypeRes.class).getResultCode());
		String types = "";
		for (ResourceType t : app.getResTypeList()) {
			// Each type is written as id and name, then each subtype as id, name and hasgrade. The
			// expected string shows type 1 holding a subtype with its own id and name.
			types += t.getId() + t.getTypeName() + ":";
			for (ResourceType s : t.getSubTypes())
				types += s.getId() + s.getTypeName() + s.getHasgrade() + " ";
		}
		assertEquals("1绘本:1绘本1 11情绪1 12习惯0 2儿歌:2儿歌0 ", types);
	}

	@Test
	public void startPagesDownloadAndNewerVersionReplaces() throws Exception {
		File dir = new File(app.getStartPageCachePath());
		// Start pages download once at startup; the cached file must equal the backend's copy.
		until(() -> app.getStartPages().size() == 1);
		assertEquals("start1.png", app.getStartPages().get(0).getPhotofile());
		assertArrayEquals(stored("start1.png"), Files.readAllBytes(new File(dir, "start1.png").toPath()));

		synchronized (backend) {
			// Version 2 lists a new page plus one whose name climbs out of the file directory.
			backend.files.put("start2.png", new byte[] { 1, 2, 3 });
			((JsonObject) field(backend, "m_seed")).add("startpages", JsonParser.parseString("{dataversion:2,pages:["
					+ "{photofile:'start2.png',title:'新'},{photofile:'../evil.png',title:'坏'}]}"));
		}
		// serve the name leading outside too
		((HttpServer) field(backend, "m_server")).createContext("/file/..", ex -> {
			// The climbing name is served a real byte, so a missing file can only come from the
			// job skipping that name.
			ex.sendResponseHeaders(200, 1);
			ex.getResponseBody().write(6);
			ex.close();
		});
		// Runs the start-page job directly rather than waiting for the service to run it.
		run("loadstartpage");
		until(() -> count(StartPage.class, "title = ?", "新") == 1);
		// Only the new page is kept: the climbing one is skipped and the old one replaced.
		assertEquals(1, app.getStartPages().size());
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(dir, "start2.png").toPath()));
		assertFalse(new File(dir.getParentFile(), "evil.png").exists());
		// The stored version follows the seed's dataversion.
		assertEquals(2, app.getStartPageVersion());
	}
}
