package com.valvifen.android.resource.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cc.zuv.android.wspace.widget.photoview.PhotoView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One PhotoView per image; a tap and a long press are reported to the listener.
 */
public class ImageBrowserAdapter extends PagerAdapter {

	public interface ImageBrowserListener {
		void onIPZClick();

		void onILClick();
	}

	private final Context m_context;
	private final List<String> m_imgs;
	private final boolean m_local;
	private ImageBrowserListener m_listener;

	// local: the images are file paths rather than URLs
	public ImageBrowserAdapter(Context context, List<String> imgs, boolean local) {
		m_context = context;
		m_imgs = imgs;
		m_local = local;
	}

	public void setImageBrowserListener(ImageBrowserListener listener) {
		m_listener = listener;
	}

	@Override
	public int getCount() {
		return m_imgs.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoView view = new PhotoView(m_context);
		String img = m_imgs.get(position);
		ImageLoader.getInstance().displayImage(m_local ? "file://" + img : img, view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_listener.onIPZClick();
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				m_listener.onILClick();
				return true;
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
