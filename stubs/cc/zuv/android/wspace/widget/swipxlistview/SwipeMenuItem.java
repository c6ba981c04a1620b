/*
 * Stand-in for the maker's cc.zuv library (not served by any registry): one button of a swipe menu.
 */
package cc.zuv.android.wspace.widget.swipxlistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
	Drawable background;
	int width;
	int icon;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setIcon(int resId) {
		icon = resId;
	}
}
