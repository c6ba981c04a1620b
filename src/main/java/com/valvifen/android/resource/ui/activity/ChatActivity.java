package com.valvifen.android.resource.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.valvifen.android.resource.R;

// Opens with its title and a back button; the screen itself is not written yet.
public class ChatActivity extends UBaseActivity {

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(new FrameLayout(this));
		setCenterTitle(R.string.seting_feedback);
		setLeftImage(R.drawable.ic_main_title_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
