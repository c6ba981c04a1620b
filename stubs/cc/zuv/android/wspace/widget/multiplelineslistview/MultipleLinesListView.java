/*
 * Stand-in for the maker's cc.zuv library (not served by any registry): a ListView as tall as all
 * its rows, so that it can sit inside a ScrollView.
 */
package cc.zuv.android.wspace.widget.multiplelineslistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MultipleLinesListView extends ListView {

	public MultipleLinesListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
