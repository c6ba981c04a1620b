/*
 * Lists resources page by page from /pskb/docs into a pull-to-refresh XListView, filtered by the
 * checked sub-type's id (m_catid) and, for the search subclass, by m_keyword. onRefresh reloads
 * page 0 and replaces the list; onLoadMore asks for m_pagenum, the page after the last one loaded.
 * Each reply's DocItems become ResourceItems, and loading more stays enabled while the list holds
 * fewer items than the reply's totalcnt. A tap hands the ResourceItem to ResourceClickHandler.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.xlistview.XListView;
import cc.zuv.android.wspace.widget.xlistview.XListView.IXListViewListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvifen.android.common.persist.ResourceType;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ResourceClickHandler;
import com.valvifen.android.resource.adapter.ResourceAdapter;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.ResourceItem;
import com.valvifen.android.resource.response.PSKBResourceList;
import com.valvifen.android.resource.response.PSKBResourceList.DocItem;

import java.util.ArrayList;

/**
 * A category's resources ten at a time; its sub-types (the first one is the whole category) reload the
 * list. ResourceSearchActivity lists the resources of a keyword the same way.
 */
public class ResourceTypeActivity extends UBaseActivity implements IXListViewListener, OnItemClickListener {

	private MyKidApplication m_application;
	private SmartClient m_smartclient;
	private XListView lv_resource;
	private RadioGroup rg_type;
	private ResourceAdapter m_adapter;
	/**
	 * The next page to request: set to one past the page that last loaded, so a failed load leaves
	 * it unchanged.
	 */
	private int m_pagenum;
	/**
	 * The tag of the checked sub-type button; null until one is checked.
	 */
	private String m_catid;
	/**
	 * Null on the category screen; the search subclass sets it before it refreshes.
	 */
	protected String m_keyword;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_resource_type);
		setCenterTitle(getIntent().getStringExtra("catName"));
		setLeftBack();
	}

	@Override
	public void find() {
		lv_resource = (XListView) findViewById(R.id.lv_resource);
		rg_type = (RadioGroup) findViewById(R.id.rg_type);
	}

	@Override
	public void bind() {
		lv_resource.setPullRefreshEnable(true);
		lv_resource.setXListViewListener(this);
		lv_resource.setOnItemClickListener(this);
		// the search screen has no sub-types
		if (rg_type != null) {
			rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Each button's tag is its sub-type id, set in rend.
					m_catid = (String) group.findViewById(checkedId).getTag();
					onRefresh();
				}
			});
		}
	}

	// the sub-types, the first one standing for the whole category: checking it loads the list
	@Override
	public void rend() {
		// The client and adapter are created before the first button is checked below, since that
		// check runs the listener and so the first load.
		m_application = (MyKidApplication) getApplication();
		m_smartclient = new SmartClient(m_application);
		m_adapter = new ResourceAdapter(this, m_application, new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_favorite_null).cacheInMemory(true).cacheOnDisk(true).build(),
				ImageLoader.getInstance(), new ArrayList<ResourceItem>(), 4, true);
		lv_resource.setAdapter(m_adapter);
		if (rg_type == null) {
			return;
		}
		// The selectedType extra must carry at least one sub-type, since the first button is
		// checked after the loop.
		ResourceType type = getIntent().getParcelableExtra("selectedType");
		for (ResourceType sub : type.getSubTypes()) {
			RadioButton choice = (RadioButton) getLayoutInflater().inflate(R.layout.activity_resource_type_item, rg_type, false);
			// The first button made is labelled as the whole category, but its tag is still the
			// first sub-type's id.
			choice.setText(rg_type.getChildCount() == 0 ? getString(R.string.resource_type_all) : sub.getTypeName());
			choice.setTag(sub.getId());
			rg_type.addView(choice);
		}
		((RadioButton) rg_type.getChildAt(0)).setChecked(true);
	}

	@Override
	public void onRefresh() {
		load(0);
	}

	@Override
	public void onLoadMore() {
		load(m_pagenum);
	}

	private void load(final int pagenum) {
		SmartParams params = new SmartParams();
		params.put("catid", m_catid);
		params.put("keyword", m_keyword);
		params.put("pagenum", pagenum);
		params.put("pagesize", 10);
		m_smartclient.get(m_application.getApisServerURL() + "/pskb/docs", params, new SmartCallback<PSKBResourceList>() {
			@Override
			public void onSuccess(int statusCode, PSKBResourceList result) {
				// Page 0 replaces the list; later pages append to it.
				if (pagenum == 0)
					m_adapter.clearResources();
				m_pagenum = pagenum + 1;
				for (DocItem doc : result.getData().getDocs())
					m_adapter.addResource(new ResourceItem(doc.getResid(),
							doc.getAllcats() == null || doc.getAllcats().isEmpty() ? "" : doc.getAllcats().get(0), "",
							doc.getIconfile(), doc.getTitle(), doc.getUpdatetime(), doc.getReadcnt(), doc.getFavorcnt(),
							doc.getMyfavorid() != 0, doc.getWeburl(), doc.getFormat(), doc.getMyfavorid(),
							doc.getMyflowerid(), doc.getContent(), doc.getShareurl(), doc.getPictures(),
							doc.getShowstyle(), doc.getDoctype(), doc.getType(), doc.getRedirect()));
				m_adapter.notifyDataSetChanged();
				lv_resource.stopRefresh();
				// E.g. with a totalcnt of 25, pages 0, 1 and 2 leave the list at 10, 20 and then
				// 25 items, and only the last reply turns loading more off.
				lv_resource.setPullLoadEnable(m_adapter.getCount() < result.getData().getTotalcnt());
			}

			@Override
			public void onFailure(int statusCode, String message) {
				Toast.makeText(ResourceTypeActivity.this, message, Toast.LENGTH_SHORT).show();
				lv_resource.stopRefresh();
				lv_resource.stopLoadMore();
			}
		}, PSKBResourceList.class);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position without an item opens nothing.
		Object item = parent.getItemAtPosition(position);
		if (item != null)
			ResourceClickHandler.proc_resource_click(this, (ResourceItem) item);
	}
}
