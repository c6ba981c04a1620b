package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The first-run intro (MainerActivity has already marked the first run done): one page whose
 * button (android.R.id.button1) leads on to ContainerActivity.
 */
public class FeatureActivity extends UBaseActivity {

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		page.setGravity(Gravity.CENTER);
		TextView intro = new TextView(this);
		intro.setGravity(Gravity.CENTER);
		intro.setTextSize(18);
		intro.setText("欢迎使用小板凳\n\n精选幼教资源、专题和文章\n推荐、热门、分类浏览\n收藏和下载，随时阅读");
		page.addView(intro);
		Button start = new Button(this);
		start.setId(android.R.id.button1);
		start.setText("开始使用");
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FeatureActivity.this, ContainerActivity.class));
				finish();
			}
		});
		page.addView(start);
		init(page);
	}
}
