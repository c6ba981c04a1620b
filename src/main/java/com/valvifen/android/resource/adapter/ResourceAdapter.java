package com.valvifen.android.resource.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvifen.android.common.ui.adapter.ZuvAdapter;
import com.valvifen.android.common.ui.adapter.ZuvViewHolder;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.ResourceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of resources: cover image, title, categories, date, read and favourite counts.
 */
public class ResourceAdapter extends ZuvAdapter<ResourceItem> {

	private final MyKidApplication m_application;
	private final DisplayImageOptions m_options;
	private final ImageLoader m_loader;
	private final int m_cats;
	private final boolean m_showimg;

	// cats: how many category levels a row names; showimg: whether rows show the cover image
	public ResourceAdapter(Context context, MyKidApplication application, DisplayImageOptions options,
			ImageLoader loader, List<ResourceItem> items, int cats, boolean showimg) {
		super(context, items, R.layout.fragment_layout_resource_list_item);
		m_application = application;
		m_options = options;
		m_loader = loader;
		m_cats = cats;
		m_showimg = showimg;
	}

	public void addResource(ResourceItem item) {
		m_items.add(item);
	}

	public void clearResources() {
		m_items.clear();
	}

	public void setResources(List<ResourceItem> items) {
		m_items = items;
	}

	@Override
	public void convert(ZuvViewHolder row, ResourceItem item, int position) {
		row.setText(R.id.tv_resource_title, item.getTitle());
		List<String> cats = new ArrayList<String>();
		for (String cat : (item.getTopLevel() + "|" + item.getOtherLevel()).split("\\|")) {
			if (!TextUtils.isEmpty(cat) && cats.size() < m_cats)
				cats.add(cat);
		}
		row.setText(R.id.tv_resource_cats, TextUtils.join(" · ", cats));
		row.setText(R.id.tv_resource_info, DateFormat.format("yyyy-MM-dd", item.getTime()) + "  阅读 " + item.getReadedNum() + "  收藏 "
				+ item.getFavoriteNum());
		ImageView img = row.getView(R.id.iv_resource_img);
		img.setVisibility(m_showimg ? View.VISIBLE : View.GONE);
		if (m_showimg) {
			String url = item.getImgUrl();
			m_loader.displayImage(TextUtils.isEmpty(url) ? null : m_application.getFileURL(url, 1), img, m_options);
		}
	}
}
