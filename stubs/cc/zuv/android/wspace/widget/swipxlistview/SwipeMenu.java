/*
 * Stand-in for the maker's cc.zuv library (not served by any registry): the items of one row's
 * swipe menu, filled by a SwipeMenuCreator.
 */
package cc.zuv.android.wspace.widget.swipxlistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
