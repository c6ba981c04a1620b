/*
 * Stand-in for the maker's cc.zuv library (not served by any registry): a ListView that calls
 * onRefresh when pulled down at the top and onLoadMore when scrolled to its end (or its footer tapped).
 */
package cc.zuv.android.wspace.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private OnScrollListener scrollListener;
	private TextView header;
	private TextView footer;
	private boolean refreshEnable, loadEnable, refreshing, loading, footerAdded;
	private int scrollState = SCROLL_STATE_IDLE;
	private float lastY = -1;
	private String time = "";
	private final int threshold;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		header = bar(context);
		footer = bar(context);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addHeaderView(header, null, false);
		setHeight(header, 0);
		setHeight(footer, 0);
		super.setOnScrollListener(this);
	}

	private static TextView bar(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	// keeps the list's own params (their view type marks header and footer, which must not be recycled as rows)
	private static void setHeight(View v, int h) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) v.getLayoutParams();
		if (lp == null)
			lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, h);
		lp.height = h;
		v.setLayoutParams(lp);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		loading = false;
		footer.setText("查看更多");
		setHeight(footer, enable ? LayoutParams.WRAP_CONTENT : 0);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeight(header, 0);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("查看更多");
	}

	public void setRefreshTime(String t) {
		time = t;
	}

	private void pull(int h) {
		header.setText((h >= threshold ? "松开刷新" : "下拉刷新") + "\n最后更新: " + time);
		setHeight(header, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1 || ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getRawY();
		}
		int h = header.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (h > 0 || dy > 0)) {
				pull(Math.max(0, h + (int) (dy / 1.8f)));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && h > 0) {
				if (h >= threshold) {
					refreshing = true;
					header.setText("正在刷新...");
					setHeight(header, threshold);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeight(header, 0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		if (loadEnable && !loading) {
			loading = true;
			footer.setText("正在加载...");
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		scrollState = state;
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, state);
		}
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		// Only a scroll the user started loads more, not the first layout of a short list.
		if (scrollState != SCROLL_STATE_IDLE && total > 0 && first + visible >= total) {
			startLoadMore();
		}
		if (scrollListener != null) {
			scrollListener.onScroll(view, first, visible, total);
		}
	}
}
