/*
 * Stand-in for the maker's cc.zuv library (not served by any registry): turns an
 * ImageIndicatorView's pages on a main-thread timer.
 */
package cc.zuv.android.wspace.widget.imageindicator;

import android.os.Handler;
import android.os.Looper;

public class AutoPlayManager {
	private final ImageIndicatorView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean enable;
	private int times = -1;
	private int played;
	private long start = 3000, interval = 3000;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			int count = view.viewList.size();
			if (!enable || count == 0 || (times >= 0 && played >= times)) {
				return;
			}
			view.pager.setCurrentItem((view.pager.getCurrentItem() + 1) % count);
			played++;
			handler.postDelayed(this, interval);
		}
	};

	public AutoPlayManager(ImageIndicatorView view) {
		this.view = view;
	}

	public void setBroadcastEnable(boolean enable) {
		this.enable = enable;
		if (!enable) {
			handler.removeCallbacks(next);
		}
	}

	// -1 turns the pages for ever.
	public void setBroadCastTimes(int times) {
		this.times = times;
	}

	public void setBroadcastTimeIntevel(long startMs, long intervalMs) {
		start = startMs;
		interval = intervalMs;
	}

	public void loop() {
		handler.removeCallbacks(next);
		played = 0;
		handler.postDelayed(next, start);
	}
}
