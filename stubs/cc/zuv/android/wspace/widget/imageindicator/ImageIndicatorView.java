/*
 * Stand-in for the maker's cc.zuv library (not served by any registry): a banner of views in a
 * ViewPager with a row of dots marking the current one.
 */
package cc.zuv.android.wspace.widget.imageindicator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ImageIndicatorView extends FrameLayout {

	public interface OnItemClickListener {
		void OnItemClick(View view, int position);
	}

	final ViewPager pager;
	final List<View> viewList = new ArrayList<View>();
	private final LinearLayout dots;
	private OnItemClickListener listener;

	public ImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		dots.setGravity(Gravity.CENTER);
		addView(dots, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mark(position);
			}
		});
	}

	// Style 1 centres the dots; any other puts them at the right end.
	public void setIndicateStyle(int style) {
		dots.setGravity(style == 1 ? Gravity.CENTER : Gravity.RIGHT);
	}

	public List<View> getViewList() {
		return viewList;
	}

	public void addViewItem(View view) {
		viewList.add(view);
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		listener = l;
	}

	public void show() {
		dots.removeAllViews();
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < viewList.size(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			View v = new View(getContext());
			v.setBackground(dot);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, size, size / 2, size);
			dots.addView(v, lp);
			final int position = i;
			viewList.get(i).setOnClickListener(view -> {
				if (listener != null) {
					listener.OnItemClick(view, position);
				}
			});
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(viewList.get(position));
				return viewList.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mark(0);
	}

	private void mark(int current) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			((GradientDrawable) dots.getChildAt(i).getBackground()).setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
		}
	}
}
