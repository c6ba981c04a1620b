package com.valvifen.android.resource.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvifen.android.common.ui.adapter.ZuvAdapter;
import com.valvifen.android.common.ui.adapter.ZuvViewHolder;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.ItemProfile;

import java.util.List;

/**
 * The profile rows: entries (icon, name, unread dot, arrow), spacers (empty) and dividers (line).
 */
public class FragmentProfileAdapter extends ZuvAdapter<ItemProfile> {

	public FragmentProfileAdapter(Context context, List<ItemProfile> items) {
		super(context, items, R.layout.fragment_profile_list_item);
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
		if (type < 2)
			return convertView != null ? convertView : LayoutInflater.from(m_context).inflate(
					type == 0 ? R.layout.fragment_profile_list_empty : R.layout.fragment_profile_list_line, parent, false);
		return super.getView(position, convertView, parent);
	}

	@Override
	public void convert(ZuvViewHolder row, ItemProfile item, int position) {
		row.setImageResource(R.id.iv_profile_icon, item.getIconId());
		row.setText(R.id.tv_profile_name, item.getItemName());
		row.getView(R.id.tv_profile_dot).setVisibility(item.isUnRead() ? View.VISIBLE : View.GONE);
	}
}
