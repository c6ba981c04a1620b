/*
 * Gives tab fragments access to the title bar inside their own layout. init must run before
 * showTitleBar or setCenterTitle, since both use the fields it sets. The center text is looked up
 * inside the bar, not in the whole view.
 */
package com.valvifen.android.resource.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.valvifen.android.resource.R;

/**
 * Base of the tab fragments, whose layouts include the title bar (layout/main_title_bar).
 */
public class UBaseFragment extends Fragment {

	private View m_titlebar;
	private TextView m_center;

	// finds the title bar in the fragment's view, so it runs once onCreateView has returned
	public void init() {
		m_titlebar = getView().findViewById(R.id.layout_main_title_bar);
		m_center = (TextView) m_titlebar.findViewById(R.id.main_title_bar_center_txt);
	}

	public void showTitleBar(boolean show) {
		m_titlebar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setCenterTitle(int resId) {
		m_center.setText(resId);
	}
}
