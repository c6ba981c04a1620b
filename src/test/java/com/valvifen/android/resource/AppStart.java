/*
 * Starts a PushServer and a BackendServer, points the Robolectric application's dispatch URL at
 * the backend, and then walks the app from its main activity through each activity it starts until
 * a ContainerActivity shows. It prints the visible texts of every screen along the way. start()
 * drives the whole run, show() walks each screen's decor view through collect(), and classOf()
 * turns each started intent into the class that Robolectric builds. The URL is set before the
 * first activity is set up, and both servers are stopped once the resource list has been printed.
 */
package com.valvifen.android.resource;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valvifen.android.common.application.MainerApplication;
import com.valvifen.android.resource.ui.activity.ContainerActivity;
import com.valvifen.android.resource.ui.activity.FeatureActivity;
import com.valvifen.android.resource.ui.activity.MainerActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;
import standin.PushServer;

/**
 * The app's start, not a test (surefire leaves it out; the README runs it): the push and backend
 * stand-ins, then the app in Robolectric as its host, printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Both servers get port 0, and the URL below reads the backend's port back with getPort()
		// instead of using a fixed number.
		PushServer push = new PushServer(0);
		push.start();
		BackendServer backend = new BackendServer(0, push);
		backend.start();
		MainerApplication app = (MainerApplication) RuntimeEnvironment.getApplication();
		app.setDispServerURL("http://127.0.0.1:" + backend.getPort());
		System.out.println("app: " + app.getClass().getName());

		Activity screen = Robolectric.buildActivity(MainerActivity.class).setup().get();
		// Setting up the main activity starts a service, but Robolectric only records that intent,
		// so the service is built here and given one start command by hand (flags 0, startId 1).
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(AppStart.<android.app.Service>classOf(service), service).create().startCommand(0, 1);
		System.out.println("service started: " + service.getComponent().getClassName());
		show(screen);
		// splash, the first-run intro, then the container on its resource tab
		while (!(screen instanceof ContainerActivity)) {
			Intent next = null;
			// Polls for up to 10 s of wall time, advancing the main looper 200 ms per round, until
			// the current screen starts another activity. If none comes, the outer loop ends on
			// whatever screen is showing.
			for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				next = shadowOf(screen).getNextStartedActivity();
			}
			if (next == null)
				break;
			screen = Robolectric.buildActivity(AppStart.<Activity>classOf(next), next).setup().get();
			// Lets the new screen run for 3 s of wall time, both idling the looper and sleeping,
			// so that work done on other threads can post back before the screen's texts are
			// printed.
			for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(50);
			}
			show(screen);
			// Tapping bt_start on a FeatureActivity is what gives the next round an activity to
			// find.
			if (screen instanceof FeatureActivity)
				screen.findViewById(R.id.bt_start).performClick();
		}
		// the resource list starts below the banners and the type grid: scroll to it
		ListView list = (ListView) screen.findViewById(R.id.lv_resource);
		// Headers come first in a ListView, so the header count is the position of the first
		// adapter row.
		list.setSelection(list.getHeaderViewsCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		show(screen);
		backend.stop();
		push.stop();
	}

	/**
	 * Prints the activity's simple name, then each non-empty text on its own indented line.
	 */
	private static void show(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + screen.getClass().getSimpleName() + ":" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// A view that is not shown is skipped together with its whole subtree, so only on-screen
		// texts are printed. Newlines inside a text become spaces to keep each text on one line.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append("\n   ").append(((TextView) view).getText().toString().replace('\n', ' '));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	/** The class that an intent of the app names. */
	@SuppressWarnings("unchecked")
	private static <T> Class<? extends T> classOf(Intent intent) throws ClassNotFoundException {
		// The intent must name an explicit component. The unchecked cast assumes that the class is
		// a T.
		return (Class<? extends T>) Class.forName(intent.getComponent().getClassName());
	}
}
