/*
 * Stand-in for the maker's cc.zuv library (not served by any registry): fills a row's swipe menu.
 */
package cc.zuv.android.wspace.widget.swipxlistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
