/*
 * Sets up a JavaScript-enabled web view, colours the title bar from the extras, then loads the url
 * extra. When the intent carries a nonzero notification id, the matching stored message is marked
 * read and the unread listeners are told; the back image walks the web history before closing.
 */
package com.valvifen.android.resource.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cc.zuv.android.database.SmartRecord;

import com.valvifen.android.common.event.EventSelectedUnreadMessageReq;
import com.valvifen.android.common.persist.MyMessage;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The credit store: the "url" extra in a web view (R.id.wv_browser) under a title bar coloured
 * by the "navColor" and "titleColor" extras ("#rrggbb"). Opened from a notification, it marks the
 * message of the "WEBVIEW.NOTIFID" extra read.
 */
public class CreditActivity extends UBaseActivity implements View.OnClickListener {

	private WebView m_webview;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_credit);
	}

	@Override
	public void find() {
		m_webview = (WebView) findViewById(R.id.wv_browser);
	}

	@Override
	public void bind() {
		m_webview.getSettings().setJavaScriptEnabled(true);
		// pages open inside the store
		m_webview.setWebViewClient(new WebViewClient());
	}

	@Override
	public void rend() {
		setCenterTitle(R.string.profile_integralshop);
		setLeftImage(R.drawable.ic_main_title_back, this);
		// Both colour extras are required: Color.parseColor throws when given a missing or
		// malformed string.
		findViewById(R.id.layout_main_title_bar).setBackgroundColor(Color.parseColor(getIntent().getStringExtra("navColor")));
		int titleColor = Color.parseColor(getIntent().getStringExtra("titleColor"));
		((TextView) findViewById(R.id.main_title_bar_center_txt)).setTextColor(titleColor);
		((TextView) findViewById(R.id.main_title_bar_left_txt)).setTextColor(titleColor);
		m_webview.loadUrl(getIntent().getStringExtra("url"));
		// 0 is the default when the extra is absent, so it means the screen was not opened from a
		// notification.
		long notifyid = getIntent().getLongExtra("WEBVIEW.NOTIFID", 0);
		if (notifyid != 0) {
			openNotify(notifyid);
		}
	}

	// as the web viewer does
	private void openNotify(long notifyid) {
		SmartRecord smartrecord = ((MyKidApplication) getApplication()).getDbHelper();
		// Only the first matching row is used, and the event is posted whether or not that message
		// was already read.
		List<MyMessage> msgs = smartrecord.findAllByWhere(MyMessage.class, "notifyid = ?", notifyid);
		if (msgs != null && !msgs.isEmpty()) {
			MyMessage mmsg = msgs.get(0);
			if (!mmsg.isRead()) {
				mmsg.setRead(true);
				smartrecord.update(mmsg);
			}
			EventBus.getDefault().post(new EventSelectedUnreadMessageReq());
		}
	}

	@Override
	public void destroy() {
		m_webview.destroy();
	}

	@Override
	public void onClick(View v) {
		// Back steps through the store's page history first and closes the screen only from its
		// first page.
		if (m_webview.canGoBack()) {
			m_webview.goBack();
		} else {
			finish();
		}
	}
}
