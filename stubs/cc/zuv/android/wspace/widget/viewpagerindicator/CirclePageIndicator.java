/*
 * Stand-in for the maker's cc.zuv library (not served by any registry): one circle per page of a
 * ViewPager, the current page's filled.
 */
package cc.zuv.android.wspace.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager pager;
	private int current;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 3 * density;
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(density);
		fillPaint.setColor(Color.WHITE);
	}

	public void setPageColor(int color) {
		pagePaint.setColor(color);
		invalidate();
	}

	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
		invalidate();
	}

	public void setViewPager(ViewPager view, int initialPosition) {
		pager = view;
		pager.setOnPageChangeListener(this);
		pager.setCurrentItem(initialPosition);
		current = initialPosition;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = (int) (2 * radius + strokePaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		float step = 3 * radius;
		float x = (getWidth() - step * (count - 1)) / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++, x += step) {
			canvas.drawCircle(x, y, radius, pagePaint);
			canvas.drawCircle(x, y, radius, strokePaint);
			if (i == current) {
				canvas.drawCircle(x, y, radius, fillPaint);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
