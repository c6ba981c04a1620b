package com.valvifen.android.resource.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.ResourceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of resources: cover image, title, categories, date, read and favourite counts.
 */
public class ResourceAdapter extends BaseAdapter {

	private final Context m_context;
	private final MyKidApplication m_application;
	private final DisplayImageOptions m_options;
	private final ImageLoader m_loader;
	private List<ResourceItem> m_items;
	private final int m_cats;
	private final boolean m_showimg;

	// cats: how many category levels a row names; showimg: whether rows show the cover image
	public ResourceAdapter(Context context, MyKidApplication application, DisplayImageOptions options,
			ImageLoader loader, List<ResourceItem> items, int cats, boolean showimg) {
		m_context = context;
		m_application = application;
		m_options = options;
		m_loader = loader;
		m_items = items;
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
	public int getCount() {
		return m_items.size();
	}

	@Override
	public ResourceItem getItem(int position) {
		return m_items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Row row = convertView == null ? new Row() : (Row) convertView.getTag();
		ResourceItem item = getItem(position);
		row.title.setText(item.getTitle());
		List<String> cats = new ArrayList<String>();
		for (String cat : (item.getTopLevel() + "|" + item.getOtherLevel()).split("\\|")) {
			if (!TextUtils.isEmpty(cat) && cats.size() < m_cats)
				cats.add(cat);
		}
		row.cats.setText(TextUtils.join(" · ", cats));
		row.info.setText(DateFormat.format("yyyy-MM-dd", item.getTime()) + "  阅读 " + item.getReadedNum() + "  收藏 "
				+ item.getFavoriteNum());
		row.img.setVisibility(m_showimg ? View.VISIBLE : View.GONE);
		if (m_showimg) {
			String img = item.getImgUrl();
			m_loader.displayImage(TextUtils.isEmpty(img) ? null : m_application.getFileURL(img, 1), row.img, m_options);
		}
		return row.view;
	}

	private class Row {
		final LinearLayout view = new LinearLayout(m_context);
		final ImageView img = new ImageView(m_context);
		final TextView title = new TextView(m_context);
		final TextView cats = new TextView(m_context);
		final TextView info = new TextView(m_context);

		Row() {
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setPadding(px(10), px(8), px(10), px(8));
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.addView(img, new LinearLayout.LayoutParams(px(90), px(64)));
			LinearLayout texts = new LinearLayout(m_context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(px(10), 0, 0, 0);
			title.setTextSize(16);
			title.setTextColor(Color.BLACK);
			title.setMaxLines(2);
			cats.setTextColor(Color.GRAY);
			info.setTextColor(Color.GRAY);
			texts.addView(title);
			texts.addView(cats);
			texts.addView(info);
			view.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			view.setTag(this);
		}
	}

	private int px(int dp) {
		return (int) (dp * m_context.getResources().getDisplayMetrics().density);
	}
}
