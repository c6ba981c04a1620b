/*
 * Lists every stored MyMessage, unread ones prefixed with a dot. A tap persists the message as
 * read, redraws the list, posts EventSelectedUnreadMessageReq, then builds the same intent the
 * push receiver would through PushClientRecriver.intentOf. Messages with objtype 3 first fetch the
 * resource details to learn its show style.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valvifen.android.common.event.EventSelectedUnreadMessageReq;
import com.valvifen.android.common.persist.MyMessage;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.common.ui.adapter.ZuvAdapter;
import com.valvifen.android.common.ui.adapter.ZuvViewHolder;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.receiver.PushClientRecriver;
import com.valvifen.android.resource.response.PSKBResourceItem;

import de.greenrobot.event.EventBus;

/**
 * The stored push messages, newest first; a tap marks one read and opens it as its notification would.
 */
public class ProfileMyMessageActivity extends UBaseActivity {

	private MyKidApplication m_application;
	private ListView lv_message;
	private ZuvAdapter<MyMessage> adapter;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_profile_mymessage);
		m_application = (MyKidApplication) getApplication();
		setCenterTitle(R.string.seting_mymessage);
		setLeftBack();
	}

	@Override
	public void find() {
		lv_message = (ListView) findViewById(R.id.lv_message);
	}

	@Override
	public void bind() {
		lv_message.setEmptyView(findViewById(R.id.tv_message_null));
		lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyMessage message = adapter.getItem(position);
				// The row is written back even if it was already read, and the event is posted on
				// every tap.
				message.setRead(true);
				m_application.getDbHelper().update(message);
				// Redraws the row without its dot before the message is opened.
				adapter.notifyDataSetChanged();
				EventBus.getDefault().post(new EventSelectedUnreadMessageReq());
				open(message);
			}
		});
	}

	@Override
	public void rend() {
		adapter = new ZuvAdapter<MyMessage>(this, m_application.getDbHelper().findAll(MyMessage.class, "id DESC"),
				android.R.layout.simple_list_item_2) {
			@Override
			public void convert(ZuvViewHolder holder, MyMessage item, int position) {
				// An unread message's title starts with "● "; a read one shows the title alone,
				// with the body on the second line.
				holder.setText(android.R.id.text1, (item.isRead() ? "" : "● ") + item.getLocktitle());
				holder.setText(android.R.id.text2, item.getLockmsg());
			}
		};
		lv_message.setAdapter(adapter);
	}

	// an article's notification asks for its show style first, as the receiver does
	private void open(final MyMessage message) {
		// Any other objtype is built with show style 0 and needs no request.
		if (message.getObjtype() != 3) {
			start(PushClientRecriver.intentOf(this, m_application, message, 0));
			return;
		}
		SmartParams params = new SmartParams();
		// The message's objid is the resid of the resource to describe.
		params.put("resid", message.getObjid());
		new SmartClient(m_application).get(m_application.getApisServerURL() + "/pskb/docs/details", params,
				new SmartCallback<PSKBResourceItem>() {
					@Override
					public void onSuccess(int statusCode, PSKBResourceItem result) {
						// The intent is built only after the details arrive; a failed request
						// shows the server message and opens nothing, though the message stays
						// marked read.
						start(PushClientRecriver.intentOf(ProfileMyMessageActivity.this, m_application, message,
								result.getData().getShowstyle()));
					}

					@Override
					public void onFailure(int statusCode, String msg) {
						Toast.makeText(ProfileMyMessageActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				}, PSKBResourceItem.class);
	}

	// a message of an unknown objtype opens nothing
	private void start(Intent intent) {
		// Both a null intent and one without a target component are dropped rather than started.
		if (intent != null && intent.getComponent() != null) {
			startActivity(intent);
		}
	}
}
