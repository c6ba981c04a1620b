/*
 * Serves a fixed list of prebuilt views as ViewPager pages, in list order. Each view is its own
 * page key, so instantiation attaches it, identity matches it and destruction only detaches it for
 * later reuse.
 */
package com.valvifen.android.resource.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The pages of the resource type grid, one view each.
 */
public class ResourceTypePageAdapter extends PagerAdapter {

	private final List<View> m_pages;

	public ResourceTypePageAdapter(List<View> pages) {
		m_pages = pages;
	}

	@Override
	public int getCount() {
		return m_pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This holds because instantiateItem returns the page view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = m_pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
