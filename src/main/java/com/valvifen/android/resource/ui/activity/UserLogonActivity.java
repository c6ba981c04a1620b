/*
 * Checks that the account and password fields are not empty, then posts the hashed password as an
 * authorize request on the EventBus. Replies come back through the onEventMainThread handlers,
 * which EventBus calls on the main thread. m_account and m_mobile record what this screen has
 * asked for, so responses to other requesters are ignored. The screen registers on the bus in prev
 * and unregisters in destroy, so it receives nothing after onDestroy.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cc.zuv.utility.DigestCoder;

import com.valvifen.android.common.event.EventFindPassSmsReq;
import com.valvifen.android.common.event.EventFindPassSmsRes;
import com.valvifen.android.common.event.EventUserAuthorizeReq;
import com.valvifen.android.common.event.EventUserAuthorizeRes;
import com.valvifen.android.common.event.EventUserLogonRes;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.event.EventReplaceFragReq;

import de.greenrobot.event.EventBus;

/**
 * Logs in with account and password through the service: it asks to authorize, ContainerActivity
 * turns the nonce into the logon request, and this screen finishes with RESULT_OK once logged in.
 * Sign-up: the account field's mobile number asks for a code, then UserSetPassWordActivity sets the password.
 */
public class UserLogonActivity extends UBaseActivity implements View.OnClickListener {

	private EditText et_account;
	private EditText et_password;
	/**
	 * Non-null once this screen has posted an authorize request; the result handlers ignore events
	 * while it is null.
	 */
	private String m_account;
	private String m_encpass;
	/**
	 * Non-null only while a code request from this screen awaits its answer; the first answer
	 * clears it.
	 */
	private String m_mobile;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_user_logon);
		setCenterTitle("登录");
		// The back image reports to this screen's onClick, which finishes on the title bar's left
		// id.
		setLeftImage(R.drawable.ic_main_title_back, this);
		EventBus.getDefault().register(this);
	}

	@Override
	public void find() {
		et_account = (EditText) findViewById(R.id.et_account);
		et_password = (EditText) findViewById(R.id.et_password);
	}

	@Override
	public void bind() {
		findViewById(R.id.btn_logon).setOnClickListener(this);
		findViewById(R.id.btn_signup).setOnClickListener(this);
	}

	@Override
	public void destroy() {
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_title_bar_left_txt:
			finish();
			break;
		case R.id.btn_logon:
			String account = et_account.getText().toString().trim();
			// The account is trimmed but the password is not, so any spaces in it take part in the
			// hash.
			String password = et_password.getText().toString();
			if (account.length() == 0 || password.length() == 0) {
				Toast.makeText(this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
			} else {
				m_account = account;
				// Only the hex MD5 digest is kept and sent; the typed password goes no further
				// than this method.
				m_encpass = DigestCoder.getHexString(DigestCoder.Digest("MD5", password));
				EventBus.getDefault().post(new EventUserAuthorizeReq(m_account, m_encpass, false));
			}
			break;
		case R.id.btn_signup:
			String mobile = et_account.getText().toString().trim();
			if (mobile.length() == 0) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else {
				m_mobile = mobile;
				EventBus.getDefault().post(new EventFindPassSmsReq(mobile));
			}
			break;
		}
	}

	public void onEventMainThread(EventFindPassSmsRes res) {
		if (m_mobile == null) {
			return;
		}
		m_mobile = null;
		// Result code 1 means success; the mobile number and code passed on come from the
		// response, not from the field.
		if (res.getResultCode() == 1) {
			startActivity(new Intent(this, UserSetPassWordActivity.class).putExtra("mobilephone", res.getMobile())
					.putExtra("smscode", res.getSmsCode()));
		} else {
			Toast.makeText(this, "获取验证码失败:" + res.getResultMsg(), Toast.LENGTH_SHORT).show();
		}
	}

	public void onEventMainThread(EventUserAuthorizeRes res) {
		// only a refusal of this screen's request
		if (res.getResultCode() != 1 && m_account != null && m_account.equals(res.getAccount())) {
			Toast.makeText(this, "登录失败:" + res.getResultMsg(), Toast.LENGTH_SHORT).show();
		}
	}

	public void onEventMainThread(EventUserLogonRes res) {
		if (m_account == null || isFinishing()) {
			return;
		}
		if (res.getResultCode() == 1) {
			// the container's tabs were built for the logged-out user
			EventBus.getDefault().post(new EventReplaceFragReq());
			setResult(RESULT_OK);
			finish();
		} else {
			Toast.makeText(this, "登录失败:" + res.getResultMsg(), Toast.LENGTH_SHORT).show();
		}
	}
}
