/*
 * Runs the same hook sequence on FragmentActivity, for screens that host support fragments. The
 * hooks are abstract, so every subclass must implement all six, even as empty methods.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the fragment screens: onCreate runs prev, find, bind, rend and post in that order,
 * onDestroy runs destroy.
 */
public abstract class UViewRenderFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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

	public abstract void prev(Bundle savedInstanceState);

	public abstract void find();

	public abstract void bind();

	public abstract void rend();

	public abstract void post();

	public abstract void destroy();
}
