/*
 * Prefills the editor with the cached nickname and saves on the title bar's right button. save
 * posts the trimmed nickname to the user's record on the server, and only on success updates the
 * cached user, sets the result and closes.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valvifen.android.common.persist.User;
import com.valvifen.android.common.response.Result;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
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
		init(R.layout.activity_profile_setnickname);
		m_application = (MyKidApplication) getApplication();
		setCenterTitle(R.string.nickname_title);
		setLeftBack();
	}

	@Override
	public void find() {
		et_nickname = (EditText) findViewById(R.id.et_nickname);
	}

	@Override
	public void bind() {
		setRightTitle(getString(R.string.nickname_save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	@Override
	public void rend() {
		et_nickname.setText(m_application.getCurrentUser().getUserNickName());
	}

	private void save() {
		// Trimming means "  Tom " is sent as "Tom", and input of only spaces is refused as empty.
		final String nickname = et_nickname.getText().toString().trim();
		if (nickname.length() == 0) {
			Toast.makeText(this, R.string.nickname_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		final User user = m_application.getCurrentUser();
		SmartParams params = new SmartParams();
		params.put("nickname", nickname);
		new SmartClient(m_application).post(m_application.getApisServerURL() + "/um/users/" + user.getUserId(), params,
				new SmartCallback<Result>() {
					@Override
					public void onSuccess(int statusCode, Result result) {
						// The local copy changes only after the server accepts, so a failure
						// leaves the cached user as it was.
						user.setUserNickName(nickname);
						m_application.setUser(user);
						setResult(RESULT_OK, new Intent().putExtra("nickname", nickname));
						finish();
					}

					@Override
					public void onFailure(int statusCode, String message) {
						// On failure the screen stays open with the text intact, so the user can
						// try again; the toast appends the server message to the failure text.
						Toast.makeText(ProfileSetNickNameActivity.this, getString(R.string.nickname_failed) + message, Toast.LENGTH_SHORT).show();
					}
				}, Result.class);
	}
}
