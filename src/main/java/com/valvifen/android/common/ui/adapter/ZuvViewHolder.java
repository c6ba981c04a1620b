package com.valvifen.android.common.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One row of a ZuvAdapter: its view, kept as the view's tag, and its child views cached by id.
 */
public class ZuvViewHolder {

	private final SparseArray<View> m_views = new SparseArray<View>();
	private final View m_convertView;

	private ZuvViewHolder(Context context, ViewGroup parent, int layout) {
		m_convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		m_convertView.setTag(this);
	}

	public static ZuvViewHolder get(Context context, View convertView, ViewGroup parent, int layout) {
		return convertView == null ? new ZuvViewHolder(context, parent, layout) : (ZuvViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return m_convertView;
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int id) {
		View view = m_views.get(id);
		if (view == null) {
			view = m_convertView.findViewById(id);
			m_views.put(id, view);
		}
		return (V) view;
	}

	public void setText(int id, String text) {
		this.<TextView>getView(id).setText(text);
	}

	public void setImageResource(int id, int resId) {
		this.<ImageView>getView(id).setImageResource(resId);
	}

	// loads uri (http://, file://, drawable://...) through Universal Image Loader
	public void setImageResource(int id, String uri, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(uri, this.<ImageView>getView(id), options);
	}
}
