package com.valvifen.android.common.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter whose rows are inflated from one layout and filled in by convert.
 */
public abstract class ZuvAdapter<T> extends BaseAdapter {

	protected final Context m_context;
	protected List<T> m_items;
	private final int m_layout;

	public ZuvAdapter(Context context, List<T> items, int layout) {
		m_context = context;
		m_items = items;
		m_layout = layout;
	}

	public abstract void convert(ZuvViewHolder holder, T item, int position);

	@Override
	public int getCount() {
		return m_items.size();
	}

	@Override
	public T getItem(int position) {
		return m_items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ZuvViewHolder holder = ZuvViewHolder.get(m_context, convertView, parent, m_layout);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}

	public void add(T item) {
		m_items.add(item);
		notifyDataSetChanged();
	}

	public void clear() {
		m_items.clear();
		notifyDataSetChanged();
	}
}
