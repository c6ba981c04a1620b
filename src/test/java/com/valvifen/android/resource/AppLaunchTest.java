/*
 * Exercises the app's launch path on top of the running service. It covers the splash screen's
 * start page, the start of the service, the version check with its download dialogs, the intro
 * screen, and the service being started again once destroyed. Screens are opened through show, so
 * they are closed after each test. The next screen is read from the started-activity queue, while
 * until keeps the main looper running in real time.
 */
package com.valvifen.android.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valvifen.android.common.service.ServiceTestBase;
import com.valvifen.android.resource.service.MyKidService;
import com.valvifen.android.resource.ui.activity.ContainerActivity;
import com.valvifen.android.resource.ui.activity.FeatureActivity;
import com.valvifen.android.resource.ui.activity.MainerActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class AppLaunchTest extends ServiceTestBase {

	/** The class of the screen the activity opens next, waited for in real time. */
	private String next(final Activity a) {
		// getNextStartedActivity takes the intent off the queue, so each call waits for a new
		// start.
		return until(() -> shadowOf(a).getNextStartedActivity()).getComponent().getClassName();
	}

	private Dialog dialog(final Dialog older) {
		// Waits for the newest showing dialog that is not older; passing the dialog seen last lets
		// a test wait for the one after it.
		return until(() -> ShadowDialog.getLatestDialog() != older && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
	}

	@Test
	public void launchShowsStartPageStartsServiceAndGoesOnAfterTheCheck() {
		// the service's start-up stores the stand-in's start page (a 1x1 image; the default splash is 48x48)
		until(() -> !app.getStartPages().isEmpty());
		long start = System.currentTimeMillis();
		MainerActivity splash = show(MainerActivity.class, null);
		// Width 1 shows that the splash uses the stored start page rather than its default.
		assertEquals(1, ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.mainer_bg)).getDrawable()).getBitmap().getWidth());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MyKidService.class.getName(), service.getComponent().getClassName());
		assertEquals("com.valvifen.android.resource.action.message", service.getAction());
		assertEquals(FeatureActivity.class.getName(), next(splash));
		// The intro opens only after at least 2.5 s of real time.
		assertTrue(System.currentTimeMillis() - start >= 2500);

		FeatureActivity intro = show(FeatureActivity.class, null);
		intro.findViewById(R.id.bt_start).performClick();
		assertEquals(ContainerActivity.class.getName(), next(intro));
		// later runs go straight to the container
		assertEquals(ContainerActivity.class.getName(), next(show(MainerActivity.class, null)));
	}

	@Test
	public void versionCheckAnsweredWithoutAVersionGoesOn() throws Exception {
		until(() -> !app.getStartPages().isEmpty()); // the service's dispatch has set the servers
		HttpServer none = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers every path with result 0 and no version, so the check has no update to offer.
		none.createContext("/", ex -> {
			byte[] ok = "{\"result\":0}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, ok.length);
			ex.getResponseBody().write(ok);
			ex.close();
		});
		none.start();
		try {
			// Only the first server URL is pointed at this server; the auth, file and push
			// settings from dispatch are kept.
			app.setServerURL("http://127.0.0.1:" + none.getAddress().getPort(), app.getAuthServerURL(), app.getFileServerURL(),
					app.getPushServerHost(), app.getPushServerPort());
			assertEquals(FeatureActivity.class.getName(), next(show(MainerActivity.class, null)));
		} finally {
			// stop(0) closes at once, and runs even when the check fails.
			none.stop(0);
		}
	}

	@Test
	public void newerVersionDownloadsWithProgressAndAsksToInstallOrCancelGoesOn() throws Exception {
		// the installed app is older than the stand-in's version 1; the download goes to the mounted card
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainerActivity splash = show(MainerActivity.class, null);
		Dialog ask = dialog(null);
		assertTrue(((TextView) ask.findViewById(R.id.tv_version_msg)).getText().toString().startsWith("发现新版本: v 1.0 (build 1), 是否更新?"));
		ask.findViewById(R.id.bt_version_updata).performClick();
		// Accepting closes the question and shows a separate progress dialog.
		assertFalse(ask.isShowing());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress != ask && progress.isShowing());
		Intent install = until(() -> shadowOf(splash).getNextStartedActivity());
		byte[] apk = backend.files.get("app-teacher-1.apk");
		ProgressBar bar = (ProgressBar) progress.findViewById(R.id.pb_updataprogress);
		// Max and progress both equal the size of the apk the BackendServer serves, so the bar
		// ended full before the dialog closed.
		assertEquals(apk.length, bar.getMax());
		assertEquals(apk.length, bar.getProgress());
		assertEquals("完成100%", ((TextView) progress.findViewById(R.id.tv_updataprogress_msg)).getText().toString());
		assertFalse(progress.isShowing());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file, whose bytes must equal the served apk.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		MainerActivity again = show(MainerActivity.class, null);
		// The newest dialog is still the progress one, so passing it waits for the new question;
		// cancelling that question lets the splash go on to the intro.
		Dialog ask2 = dialog(progress);
		ask2.findViewById(R.id.bt_version_cancel).performClick();
		assertFalse(ask2.isShowing());
		assertEquals(FeatureActivity.class.getName(), next(again));
	}

	@Test
	public void serviceStartsUpAndIsStartedAgainWhenDestroyed() {
		// start-up: the push SDK's client id is kept, the start pages load, the heartbeat alarm is set
		final String cid = app.getSharedPreferences("igexin", Context.MODE_PRIVATE).getString("clientid", null);
		// Waits until the application reports the client id kept in that preferences file.
		until(() -> cid.equals(app.getGtClientId()));
		until(() -> !app.getStartPages().isEmpty());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals("ACTION_HEARTBEAT_teacher", shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getAction());

		controller.destroy();
		// Destroying the service cancels its heartbeat alarm.
		assertNull(alarms.getNextScheduledAlarm());
		// Within a second of looper time, a new start of the service is requested.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent again = shadowOf(app).getNextStartedService();
		assertEquals(MyKidService.class.getName(), again.getComponent().getClassName());
		// The rebuilt controller replaces the field, so stopService destroys this new service.
		controller = Robolectric.buildService(MyKidService.class, again).create();
	}
}
