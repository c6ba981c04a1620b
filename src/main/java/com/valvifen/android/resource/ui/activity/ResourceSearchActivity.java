package com.valvifen.android.resource.ui.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

// The resources whose title holds a keyword, listed as a category's are; the title bar's right button searches.
public class ResourceSearchActivity extends ResourceTypeActivity {

	private EditText m_input;

	@Override
	protected View top() {
		setCenterTitle("搜索");
		m_input = new EditText(this);
		m_input.setHint("输入资源关键字");
		m_input.setSingleLine();
		m_input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		m_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				search();
				return true;
			}
		});
		setRightTitle("搜索", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		return m_input;
	}

	private void search() {
		m_keyword = m_input.getText().toString().trim();
		if (m_keyword.isEmpty())
			Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
		else
			onRefresh();
	}
}
