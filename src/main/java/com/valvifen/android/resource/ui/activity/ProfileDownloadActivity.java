/*
 * Lists by title the ResourceCache rows stored for the current user, with an empty-state view when
 * there are none. A tap opens ResourceWebViewerActivity on the saved copy's local file URL, titled
 * with the resource's title.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvifen.android.common.persist.ResourceCache;
import com.valvifen.android.common.ui.adapter.ZuvAdapter;
import com.valvifen.android.common.ui.adapter.ZuvViewHolder;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;

/**
 * The user's downloaded resources; a tap opens the saved page in the web viewer.
 */
public class ProfileDownloadActivity extends UBaseActivity {

	private MyKidApplication m_application;
	private ListView lv_download;
	private ZuvAdapter<ResourceCache> adapter;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_profile_download);
		m_application = (MyKidApplication) getApplication();
		setCenterTitle(R.string.seting_mydownload);
		setLeftBack();
	}

	@Override
	public void find() {
		lv_download = (ListView) findViewById(R.id.lv_download);
	}

	@Override
	public void bind() {
		// The empty view shows in place of the list when the query returns no rows.
		lv_download.setEmptyView(findViewById(R.id.tv_download_null));
		lv_download.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// no resid: the viewer loads the saved file instead of the resource's page online
				ResourceCache cache = adapter.getItem(position);
				Intent intent = new Intent(ProfileDownloadActivity.this, ResourceWebViewerActivity.class);
				intent.putExtra("WEBVIEW.TITLE", cache.getTitle());
				intent.putExtra("WEBVIEW.URL", "file://" + m_application.getResourceCachePath() + "/" + cache.getLocalPath());
				intent.putExtra("WEBVIEW.BOTTOM.SHOW", false);
				startActivity(intent);
			}
		});
	}

	@Override
	public void rend() {
		// The rows are read once here and the adapter keeps that list; filtering on userId keeps
		// other users' downloads out of it.
		adapter = new ZuvAdapter<ResourceCache>(this, m_application.getDbHelper().findAllByWhere(ResourceCache.class,
				"userId = ?", m_application.getCurrentUserId()), android.R.layout.simple_list_item_1) {
			@Override
			public void convert(ZuvViewHolder holder, ResourceCache item, int position) {
				holder.setText(android.R.id.text1, item.getTitle());
			}
		};
		lv_download.setAdapter(adapter);
	}
}
