/*
 * Stand-in for the maker's cc.zuv library (not served by any registry): the screen's size and
 * density through WindowManager.
 */
package cc.zuv.android.manager;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class WinMan {

	private final WindowManager m_window;

	public WinMan(Context context) {
		m_window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	// e.g. "1080x1920,480dpi"
	public String getScreenInfo() {
		DisplayMetrics dm = new DisplayMetrics();
		m_window.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels + "x" + dm.heightPixels + "," + dm.densityDpi + "dpi";
	}
}
