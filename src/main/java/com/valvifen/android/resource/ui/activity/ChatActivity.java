package com.valvifen.android.resource.ui.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.valvifen.android.resource.R;

/** Feedback: the IM conversation with the support account (extra userId), its messages above an input. */
public class ChatActivity extends UBaseActivity implements View.OnClickListener {

	private String m_userId;
	private ListView lv_messages;
	private EditText et_message;
	private Button bt_send;
	private ArrayAdapter<String> m_adapter;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		m_userId = getIntent().getStringExtra("userId");
		lv_messages = new ListView(this);
		et_message = new EditText(this);
		bt_send = new Button(this);
		bt_send.setText("发送");
		LinearLayout input = new LinearLayout(this);
		input.addView(et_message, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		input.addView(bt_send);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(lv_messages, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(input);
		init(root);
		setCenterTitle(R.string.seting_feedback);
		setLeftImage(R.drawable.ic_main_title_back, this);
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
		lv_messages.setAdapter(m_adapter);
	}

	private void show(EMMessage m) {
		m_adapter.add(m.from + " " + DateFormat.format("HH:mm", m.time) + "\n" + m.text);
	}

	@Override
	public void onClick(View v) {
		if (v != bt_send) {
			finish();
			return;
		}
		String text = et_message.getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}
		show(EMChatManager.getInstance().sendMessage(m_userId, text));
		et_message.setText("");
	}
}
