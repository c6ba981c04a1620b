/*
 * Stand-in for the maker's cc.zuv library (not served by any registry): the image view of the image
 * browser, showing its whole image centred.
 */
package cc.zuv.android.wspace.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
