/*
 * Stand-in for the maker's cc.zuv library (not served by any registry): an XListView whose rows
 * show their swipe menu (swiped left, or long-pressed) in a popup over the row's right end.
 */
package cc.zuv.android.wspace.widget.swipxlistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cc.zuv.android.wspace.widget.xlistview.XListView;

public class SwipeMenuListView extends XListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator creator;
	private OnMenuItemClickListener menuListener;
	private OnSwipeListener swipeListener;
	private float downX, downY;
	private int downPos;
	private boolean swiping;
	private final int slop;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOnItemLongClickListener((parent, view, pos, id) -> showMenu(view, pos));
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.creator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
		menuListener = l;
	}

	public void setOnSwipeListener(OnSwipeListener l) {
		swipeListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPos = pointToPosition((int) downX, (int) downY);
			swiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!swiping && downX - ev.getX() > 2 * slop && Math.abs(ev.getY() - downY) < slop
					&& showMenu(getChildAt(downPos - getFirstVisiblePosition()), downPos)) {
				swiping = true;
				if (swipeListener != null) {
					swipeListener.onSwipeStart(downPos - getHeaderViewsCount());
				}
				// The list sees a cancel, so the swipe is taken for neither a tap nor a long press.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				swiping = false;
				if (swipeListener != null) {
					swipeListener.onSwipeEnd(downPos - getHeaderViewsCount());
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean showMenu(View row, int pos) {
		final int position = pos - getHeaderViewsCount();
		if (creator == null || position < 0 || pos >= getCount() - getFooterViewsCount()) {
			return false;
		}
		final SwipeMenu menu = new SwipeMenu();
		creator.create(menu);
		View anchor = row != null ? row : this;
		LinearLayout bar = new LinearLayout(getContext());
		final PopupWindow popup = new PopupWindow(bar, LayoutParams.WRAP_CONTENT,
				anchor.getHeight() > 0 ? anchor.getHeight() : LayoutParams.WRAP_CONTENT, true);
		int width = 0;
		for (int i = 0; i < menu.getMenuItems().size(); i++) {
			SwipeMenuItem item = menu.getMenuItems().get(i);
			ImageView iv = new ImageView(getContext());
			iv.setBackground(item.background);
			iv.setImageResource(item.icon);
			iv.setScaleType(ImageView.ScaleType.CENTER);
			final int index = i;
			iv.setOnClickListener(v -> {
				popup.dismiss();
				if (menuListener != null) {
					menuListener.onMenuItemClick(position, menu, index);
				}
			});
			bar.addView(iv, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			width += item.width;
		}
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		popup.showAsDropDown(anchor, anchor.getWidth() - width, -anchor.getHeight());
		return true;
	}
}
