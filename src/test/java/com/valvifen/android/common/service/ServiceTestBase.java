/*
 * Shared setup for service tests under Robolectric. Each test starts a PushServer and a
 * BackendServer on free ports, points the dispatch URL at the backend, registers on the default
 * EventBus and creates MyKidService, and all of it is undone afterwards. Every bus event lands in
 * events: await takes the newest event of a type out of that list, and until polls a condition
 * while running the main looper, so main-thread work goes on while the test waits. logon and login
 * drive the sign-in chain, peer opens extra push clients, and probe taps the service's own push
 * connections.
 */
package com.valvifen.android.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.zuv.utility.DigestCoder;

import com.valvifen.android.common.application.MainerApplication;
import com.valvifen.android.common.event.EventLoginHuanXinReq;
import com.valvifen.android.common.event.EventUpdateDispatchReq;
import com.valvifen.android.common.event.EventUpdateDispatchRes;
import com.valvifen.android.common.event.EventUserAuthorizeReq;
import com.valvifen.android.common.event.EventUserAuthorizeRes;
import com.valvifen.android.common.event.EventUserLogonReq;
import com.valvifen.android.common.event.EventUserLogonRes;

import de.greenrobot.event.EventBus;

import com.valvifen.engine.push.client.PushClientEngine;
import com.valvifen.engine.push.message.UserLogonReq;
import com.valvifen.engine.push.message.UserLogonRes;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
	/**
	 * Filled by onEvent from any posting thread, so every access locks the list.
	 */
	protected final List<Object> events = new ArrayList<Object>();
	/**
	 * Kept so that stopService can dispose of every peer connector and close every shown screen.
	 */
	private final List<NioSocketConnector> peers = new ArrayList<NioSocketConnector>();
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void startService() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getPort.
		push = new PushServer(0);
		push.start();
		backend = new BackendServer(0, push);
		backend.start();
		app = (MainerApplication) RuntimeEnvironment.getApplication();
		app.setDispServerURL("http://127.0.0.1:" + backend.getPort());
		// Registering with priority 1 before the service exists catches events posted during its
		// creation and puts this subscriber ahead of default-priority ones, which
		// cancelEventDelivery needs.
		EventBus.getDefault().register(this, 1);
		controller = Robolectric.buildService(MyKidService.class).create();
		service = controller.get();
	}

	@After
	public void stopService() {
		// Screens are closed first, since each stays on the bus until destroyed; then the service
		// goes, and the servers stop last.
		for (ActivityController<?> c : screens)
			c.pause().stop().destroy();
		for (NioSocketConnector c : peers)
			c.dispose();
		controller.destroy();
		EventBus.getDefault().unregister(this);
		backend.stop();
		push.stop();
	}

	/**
	 * The service logs on to the IM from a timer 5 s after each logon, also after its test has ended;
	 * the tests log on to the IM themselves, so those late requests are dropped before the service.
	 */
	public void onEvent(EventLoginHuanXinReq event) {
		// Tests post on the main looper, so the looper check leaves their requests alone and stops
		// only those from other threads from reaching later subscribers.
		if (Looper.myLooper() != Looper.getMainLooper())
			EventBus.getDefault().cancelEventDelivery(event);
	}

	public void onEvent(Object event) {
		synchronized (events) {
			events.add(event);
		}
	}

	/** Shows the screen; it is closed after the test, since a screen stays on the bus until closed. */
	protected <T extends Activity> T show(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		screens.add(c);
		return c.get();
	}

	/** Shows the screen an intent of the app names. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent it) throws Exception {
		// The class comes from the intent's component; unlike show, the screen is not recorded, so
		// it is not closed after the test.
		return Robolectric.buildActivity((Class<T>) Class.forName(it.getComponent().getClassName()), it).setup().get();
	}

	/** The texts a view shows, each followed by "|". */
	protected static String texts(View v) {
		// A visible layout holding TextViews "a" and "b" and a hidden "c" gives "a|b|"; a hidden
		// parent hides all its children, and buttons count as TextViews.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder s = new StringBuilder();
		// The instanceof check in the loop condition makes a plain view that is neither a TextView
		// nor a ViewGroup give an empty string.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	protected static final String A = "13800000002";

	protected static void post(Object event) {
		EventBus.getDefault().post(event);
	}

	/** Dispatch, authorize and sign in as A; answers the logon's result code. */
	protected int logon(String password) {
		// Authorize yields the nonce that the logon must carry, and each step sends the password's
		// MD5 and awaits its response, so the chain runs in order.
		post(new EventUpdateDispatchReq(A, md5(password), false));
		await(EventUpdateDispatchRes.class);
		post(new EventUserAuthorizeReq(A, md5(password), false));
		post(new EventUserLogonReq(await(EventUserAuthorizeRes.class).getNonce(), A, md5(password), false));
		return await(EventUserLogonRes.class).getResultCode();
	}

	/** A new backend user A signed in and logged on to push; answers its id. */
	protected long login() {
		long uid = backend.addUser(A, "secret");
		assertEquals(1, logon("secret"));
		// Push logon follows on its own after the backend logon and is waited for separately.
		until(() -> app.isPushLogined());
		return uid;
	}

	/** A second push client logged on to the push stand-in as the backend's account, password "secret"; what it receives goes into got. */
	protected IoSession peer(String account, final List<Object> got) {
		NioSocketConnector c = new NioSocketConnector();
		peers.add(c);
		// Uses the push engine's codec, so received messages are the same request and response
		// objects the service sees.
		c.getFilterChain().addLast("codec", new ProtocolCodecFilter(PushClientEngine.codec()));
		c.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession s, Object m) {
				got.add(m);
			}
		});
		IoSession s = c.connect(new InetSocketAddress("127.0.0.1", push.getPort())).awaitUninterruptibly().getSession();
		s.write(new UserLogonReq(account, md5("secret"), "1", 2));
		// The PushServer answers a successful push logon with result 0.
		assertEquals(0, until(() -> find(got, UserLogonRes.class)).getResult());
		return s;
	}

	/** What the service's push connections opened from now on receive. */
	protected List<Object> probe() throws Exception {
		// Added last to the engine connector's chain, the tap sees decoded objects and passes them
		// on so the service still gets them; got is copy-on-write because I/O threads add to it
		// while the test reads.
		final List<Object> got = new CopyOnWriteArrayList<Object>();
		((NioSocketConnector) field(service.getEngine(), "m_connector")).getFilterChain().addLast("probe", new IoFilterAdapter() {
			@Override
			public void messageReceived(NextFilter next, IoSession s, Object m) throws Exception {
				got.add(m);
				super.messageReceived(next, s, m);
			}
		});
		return got;
	}

	/**
	 * Returns the first match in list order, or null so that until keeps waiting.
	 */
	protected static <T> T find(List<Object> got, Class<T> type) {
		for (Object o : got)
			if (type.isInstance(o))
				return type.cast(o);
		return null;
	}

	/** How many stored records of the type match the where clause. */
	protected int count(Class<?> type, String where, Object... args) {
		// Each ? in where is bound from args in order.
		return app.getDbHelper().findAllByWhere(type, where, args).size();
	}

	/** A private field's value, declared by the owner's class or a superclass. */
	protected static Object field(Object owner, String name) throws Exception {
		// Walks from the runtime class up through its superclasses and returns the first field
		// with that name, private or not.
		for (Class<?> c = owner.getClass();; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f.get(owner);
				}
	}

	protected static String md5(String text) {
		return DigestCoder.getHexString(DigestCoder.Digest("MD5", text));
	}

	/** Runs the main looper until an event of the type is posted, and once more for the main-thread handlers
	 * posted with it; returns the newest one. */
	protected <T> T await(final Class<T> type) {
		return until(new Callable<T>() {
			public T call() {
				T found = null;
				synchronized (events) {
					// Searching from the end finds the newest; removing it makes a second await
					// for the same type wait for another event.
					for (int i = events.size() - 1; i >= 0 && found == null; i--)
						if (type.isInstance(events.get(i)))
							found = type.cast(events.remove(i));
				}
				if (found != null)
					shadowOf(Looper.getMainLooper()).idle();
				return found;
			}
		});
	}

	/** Runs the main looper until the condition gives a value that is neither null nor false. */
	protected <T> T until(Callable<T> condition) {
		// Polls every 20 ms for up to 10 s of real time, each round first running what is due on
		// the main looper.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				T value = condition.call();
				// Boolean conditions end on true, others on any non-null value; find, for
				// instance, keeps it waiting by returning null until a match arrives.
				if (value != null && !Boolean.FALSE.equals(value))
					return value;
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// An exception from the condition fails the test at once rather than being retried.
			throw new AssertionError(e);
		}
		fail("timed out");
		return null;
	}
}
