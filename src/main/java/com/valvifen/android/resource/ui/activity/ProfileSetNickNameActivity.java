package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valvifen.android.common.persist.User;
import com.valvifen.android.common.response.Result;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.application.MyKidApplication;

/**
 * Edits the user's nickname; returns it as the "nickname" extra once the server has it.
 */
public class ProfileSetNickNameActivity extends UBaseActivity {

	private MyKidApplication m_application;
	private EditText et_nickname;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		m_application = (MyKidApplication) getApplication();
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		et_nickname = new EditText(this);
		et_nickname.setSingleLine();
		et_nickname.setHint("请输入昵称");
		et_nickname.setText(m_application.getUser_2().getUserNickName());
		content.addView(et_nickname);
		init(content);
		setCenterTitle("修改昵称");
		setLeftBack();
		setRightTitle("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		final String nickname = et_nickname.getText().toString().trim();
		if (nickname.length() == 0) {
			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		final User user = m_application.getUser_2();
		SmartParams params = new SmartParams();
		params.put("nickname", nickname);
		new SmartClient(m_application).post(m_application.getApisServerURL() + "/um/users/" + user.getUserId(), params,
				new SmartCallback<Result>() {
					@Override
					public void onSuccess(int statusCode, Result result) {
						user.setUserNickName(nickname);
						m_application.setUser(user);
						setResult(RESULT_OK, new Intent().putExtra("nickname", nickname));
						finish();
					}

					@Override
					public void onFailure(int statusCode, String message) {
						Toast.makeText(ProfileSetNickNameActivity.this, "昵称修改失败:" + message, Toast.LENGTH_SHORT).show();
					}
				}, Result.class);
	}
}
