/*
 * Shows the conversation with the userId extra as plain text lines and sends new text messages to
 * it. rend fills the list once from the stored conversation; each sent message is then appended
 * through the same show() formatting.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.valvifen.android.resource.R;

/** Feedback: the IM conversation with the support account (extra userId), its messages above an input. */
public class ChatActivity extends UBaseActivity implements View.OnClickListener {

	private String m_userId;
	private ListView lv_message;
	private EditText et_message;
	private Button bt_send;
	private ArrayAdapter<String> m_adapter;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_chat);
		m_userId = getIntent().getStringExtra("userId");
		setCenterTitle(R.string.seting_feedback);
		setLeftImage(R.drawable.ic_main_title_back, this);
	}

	@Override
	public void find() {
		lv_message = (ListView) findViewById(R.id.lv_message);
		et_message = (EditText) findViewById(R.id.et_message);
		bt_send = (Button) findViewById(R.id.bt_send);
	}

	@Override
	public void bind() {
		bt_send.setOnClickListener(this);
	}

	@Override
	public void rend() {
		m_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (EMMessage m : EMChatManager.getInstance().getConversation(m_userId).getAllMessages()) {
			show(m);
		}
		lv_message.setAdapter(m_adapter);
	}

	/**
	 * Each row is the sender, the hour and minute of the message time, a line break and the text;
	 * e.g. sender kf at 14:05 saying hi gives "kf 14:05\nhi".
	 */
	private void show(EMMessage m) {
		m_adapter.add(m.from + " " + DateFormat.format("HH:mm", m.time) + "\n" + m.text);
	}

	@Override
	public void onClick(View v) {
		// The title bar's back image shares this listener, so any view other than the send button
		// closes the screen.
		if (v != bt_send) {
			finish();
			return;
		}
		// Whitespace-only input counts as empty and is not sent.
		String text = et_message.getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(this, R.string.chat_input_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		show(EMChatManager.getInstance().sendMessage(m_userId, text));
		et_message.setText("");
	}
}
