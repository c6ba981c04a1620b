/*
 * Gives every screen one creation and teardown sequence plus a shared title bar. Each hook is
 * empty here, so a subclass overrides only the ones it needs. prev normally calls init, because
 * find and the title-bar methods rely on the content and the four fields that init sets. The left,
 * center and right views are looked up by id once, after setContentView, and every setter reveals
 * the bar.
 */
package com.valvifen.android.resource.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvifen.android.resource.R;

/**
 * Base of the screens: onCreate runs prev, find, bind, rend and post in that order, onDestroy runs
 * destroy. init puts the screen's layout under a title bar that stays hidden until something is
 * put on it (or showTitleBar(true)).
 */
public abstract class UBaseActivity extends Activity {

	/**
	 * Null until init runs, so every title-bar method needs init to have run first.
	 */
	private View m_titlebar;
	private TextView m_left;
	private TextView m_center;
	private TextView m_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hooks run after super.onCreate, so the window exists when prev sets the content.
		prev(savedInstanceState);
		find();
		bind();
		rend();
		post();
	}

	@Override
	protected void onDestroy() {
		destroy();
		super.onDestroy();
	}

	public void prev(Bundle savedInstanceState) {
	}

	public void find() {
	}

	public void bind() {
	}

	public void rend() {
	}

	public void post() {
	}

	public void destroy() {
	}

	public void init(int layout) {
		// Inflated with no parent, so the root's own layout params from the XML are dropped and
		// init(View) supplies new ones.
		init(getLayoutInflater().inflate(layout, null));
	}

	public void init(View content) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Inflated straight into root, so the title bar is the first child and sits above the
		// content.
		getLayoutInflater().inflate(R.layout.main_title_bar, root);
		// Height 0 with weight 1 gives the content all the height the bar leaves.
		root.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		// Looked up after setContentView, since the activity's findViewById searches only the set
		// content.
		m_titlebar = findViewById(R.id.layout_main_title_bar);
		m_left = (TextView) findViewById(R.id.main_title_bar_left_txt);
		m_center = (TextView) findViewById(R.id.main_title_bar_center_txt);
		m_right = (TextView) findViewById(R.id.main_title_bar_right_txt);
		m_titlebar.setVisibility(View.GONE);
	}

	public void showTitleBar(boolean show) {
		m_titlebar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setCenterTitle(String title) {
		m_center.setText(title);
		showTitleBar(true);
	}

	public void setCenterTitle(int resId) {
		setCenterTitle(getString(resId));
	}

	// the image shows on main_title_bar_left_txt, which the listener gets as the clicked view
	public void setLeftImage(int resId, View.OnClickListener listener) {
		m_left.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
		m_left.setOnClickListener(listener);
		showTitleBar(true);
	}

	public void setRightTitle(String title, View.OnClickListener listener) {
		m_right.setText(title);
		m_right.setOnClickListener(listener);
		showTitleBar(true);
	}

	// the back image closes the screen
	public void setLeftBack() {
		setLeftImage(R.drawable.ic_main_title_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
