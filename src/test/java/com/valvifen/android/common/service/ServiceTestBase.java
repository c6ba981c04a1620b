package com.valvifen.android.common.service;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cc.zuv.utility.DigestCoder;

import com.valvifen.android.common.application.MainerApplication;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.valvifen.android.resource.service.MyKidService;

import standin.BackendServer;
import standin.PushServer;

/** Starts the backend and push stand-ins and the service as the app starts it (MyKidService); collects what the bus carries. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {

	protected PushServer push;
	protected BackendServer backend;
	protected MainerApplication app;
	protected ServiceController<MyKidService> controller;
	protected MainerService service;
	protected final List<Object> events = new ArrayList<Object>();

	@Before
	public void startService() throws Exception {
		push = new PushServer(0);
		push.start();
		backend = new BackendServer(0, "127.0.0.1", push.getPort());
		backend.start();
		app = (MainerApplication) RuntimeEnvironment.getApplication();
		app.setDispServerURL("http://127.0.0.1:" + backend.getPort());
		EventBus.getDefault().register(this);
		controller = Robolectric.buildService(MyKidService.class).create();
		service = controller.get();
	}

	@After
	public void stopService() {
		controller.destroy();
		EventBus.getDefault().unregister(this);
		backend.stop();
		push.stop();
	}

	public void onEvent(Object event) {
		synchronized (events) {
			events.add(event);
		}
	}

	protected static String md5(String text) {
		return DigestCoder.getHexString(DigestCoder.Digest("MD5", text));
	}

	/** Runs the main looper until an event of the type is posted; returns the newest one. */
	protected <T> T await(final Class<T> type) {
		return until(new Callable<T>() {
			public T call() {
				synchronized (events) {
					for (int i = events.size() - 1; i >= 0; i--)
						if (type.isInstance(events.get(i)))
							return type.cast(events.remove(i));
				}
				return null;
			}
		});
	}

	/** Runs the main looper until the condition gives a value that is neither null nor false. */
	protected <T> T until(Callable<T> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				T value = condition.call();
				if (value != null && !Boolean.FALSE.equals(value))
					return value;
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out");
		return null;
	}
}
