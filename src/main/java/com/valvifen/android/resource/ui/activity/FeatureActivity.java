/*
 * Shows the intro layout and waits for its start button, which opens ContainerActivity.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valvifen.android.resource.R;

/**
 * The first-run intro (MainerActivity has already marked the first run done): one page whose
 * button leads on to ContainerActivity.
 */
public class FeatureActivity extends UBaseActivity {

	private View bt_start;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_feature);
	}

	@Override
	public void find() {
		bt_start = findViewById(R.id.bt_start);
	}

	@Override
	public void bind() {
		bt_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FeatureActivity.this, ContainerActivity.class));
				// Finishing removes the intro from the back stack, so going back from the
				// container does not return to it.
				finish();
			}
		});
	}
}
