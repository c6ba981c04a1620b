/*
 * Reuses the category list's paging and item taps, adding a search field; both the keyboard's
 * editor action and the right title button run search().
 */
package com.valvifen.android.resource.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvifen.android.resource.R;

// The resources whose title holds a keyword, listed as a category's are; the title bar's right button searches.
public class ResourceSearchActivity extends ResourceTypeActivity {

	private EditText et_search;

	// its own layout in place of the type screen's
	@Override
	public void prev(Bundle savedInstanceState) {
		// super.prev is not called, so the type screen's layout and catName title are not applied;
		// this layout has no rg_type, so ResourceTypeActivity.rend stops before loading and the
		// list stays empty until a search.
		init(R.layout.activity_resource_search);
		setCenterTitle(R.string.search);
		setLeftBack();
	}

	@Override
	public void find() {
		super.find();
		et_search = (EditText) findViewById(R.id.et_search);
	}

	@Override
	public void bind() {
		super.bind();
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				search();
				return true;
			}
		});
		setRightTitle(getString(R.string.search), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
	}

	private void search() {
		m_keyword = et_search.getText().toString().trim();
		if (m_keyword.isEmpty())
			Toast.makeText(this, R.string.search_empty, Toast.LENGTH_SHORT).show();
		else
			onRefresh();
	}
}
