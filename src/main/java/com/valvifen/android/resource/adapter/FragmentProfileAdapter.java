package com.valvifen.android.resource.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvifen.android.resource.persist.ItemProfile;

import java.util.List;

/**
 * The profile rows: entries (icon, name, unread dot, arrow), spacers (empty) and dividers (line).
 */
public class FragmentProfileAdapter extends BaseAdapter {

	private final Context m_context;
	private final List<ItemProfile> m_items;

	public FragmentProfileAdapter(Context context, List<ItemProfile> items) {
		m_context = context;
		m_items = items;
	}

	@Override
	public int getCount() {
		return m_items.size();
	}

	@Override
	public ItemProfile getItem(int position) {
		return m_items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	// 0 spacer, 1 divider, 2 entry
	@Override
	public int getItemViewType(int position) {
		ItemProfile.ShowType type = getItem(position).getType();
		return type == ItemProfile.ShowType.empty ? 0 : type == ItemProfile.ShowType.line ? 1 : 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (type < 2) {
			if (convertView == null) {
				convertView = new View(m_context);
				convertView.setBackgroundColor(type == 0 ? 0xfff0f0f0 : 0xffdddddd);
				convertView.setLayoutParams(new AbsListView.LayoutParams(-1, type == 0 ? px(12) : 1));
			}
			return convertView;
		}
		Row row = convertView == null ? new Row() : (Row) convertView.getTag();
		ItemProfile item = getItem(position);
		row.icon.setImageResource(item.getIconId());
		row.name.setText(item.getItemName());
		row.dot.setVisibility(item.isUnRead() ? View.VISIBLE : View.GONE);
		return row.view;
	}

	private class Row {
		final LinearLayout view = new LinearLayout(m_context);
		final ImageView icon = new ImageView(m_context);
		final TextView name = new TextView(m_context);
		final TextView dot = new TextView(m_context);

		Row() {
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setBackgroundColor(Color.WHITE);
			view.setPadding(px(16), px(12), px(16), px(12));
			view.addView(icon, new LinearLayout.LayoutParams(px(24), px(24)));
			name.setPadding(px(12), 0, 0, 0);
			name.setTextSize(16);
			name.setTextColor(Color.BLACK);
			view.addView(name, new LinearLayout.LayoutParams(0, -2, 1));
			dot.setText("●");
			dot.setTextColor(Color.RED);
			view.addView(dot);
			TextView arrow = new TextView(m_context);
			arrow.setText("  >");
			arrow.setTextColor(Color.GRAY);
			view.addView(arrow);
			view.setTag(this);
		}
	}

	private int px(int dp) {
		return (int) (dp * m_context.getResources().getDisplayMetrics().density);
	}
}
