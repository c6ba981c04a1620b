/*
 * Stand-in for the maker's cc.zuv library (not served by any registry): the app's open activities,
 * newest last, so that the current one can be found and all closed at once.
 */
package cc.zuv.android.ui;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ViewStack {
	private static final ViewStack INSTANCE = new ViewStack();
	private final List<WeakReference<Activity>> stack = new ArrayList<WeakReference<Activity>>();

	public static ViewStack instance() {
		return INSTANCE;
	}

	public void pushActivity(Activity activity) {
		stack.add(new WeakReference<Activity>(activity));
	}

	// The newest activity that is still open; finished ones drop out of the stack.
	public Activity currentActivity() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (a != null && !a.isFinishing()) {
				return a;
			}
			stack.remove(i);
		}
		return null;
	}

	public static void closeApplication() {
		for (WeakReference<Activity> ref : INSTANCE.stack) {
			Activity a = ref.get();
			if (a != null) {
				a.finish();
			}
		}
		INSTANCE.stack.clear();
	}
}
