/*
 * Lets a user pick a password after phone and SMS-code verification, then signs them up and logs
 * them in. The phone number and SMS code arrive as Intent extras, which rend reads. The confirm
 * button checks the two password fields and posts a sign-up request. On a valid response the user
 * record, token and logged-in flag are stored on the application, a chat-login event is scheduled
 * five seconds later, and ContainerActivity is started. prev inflates the layout and creates the
 * HTTP client, find looks up the views, and bind attaches the shared click listener.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cc.zuv.lang.StringUtils;
import cc.zuv.utility.DigestCoder;

import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.event.EventLoginHuanXinReq;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.common.response.impl.AccountLoginSignin;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserSetPassWordActivity extends UBaseActivity implements
		IConfig {
	private static final Logger logger = LoggerFactory.getLogger(UserSetPassWordActivity.class);

	private EditText et_setpassword; // 设置密码
	private EditText et_resetpassword;// 确认密码
	private Button bt_determine; // 确定
	/**
	 * mobilephone and smscode are set from the extras in rend and sent exactly as received, so a
	 * missing extra leaves them null.
	 */
	private String mobilephone;
	private String smscode;
	private MyKidApplication m_application;
	private SmartClient m_smartclient;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_setpassword);
		m_application = (MyKidApplication) getApplication();
		m_smartclient = new SmartClient(m_application);
		setCenterTitle(R.string.title_setpassword);
		setLeftImage(R.drawable.ic_main_title_back, listener);
	}

	@Override
	public void find() {
		et_setpassword = (EditText) findViewById(R.id.et_setpassword);
		et_resetpassword = (EditText) findViewById(R.id.et_resetpassword);
		bt_determine = (Button) findViewById(R.id.bt_determine);
	}

	@Override
	public void bind() {
		bt_determine.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		getIntentData();
	}

	@Override
	public void destroy() {
	}

	@Override
	public void post() {
	}

	/**
	 * One listener serves both the title-bar back button and the confirm button. The match check
	 * runs before the length check, so if both fields hold "abc12" they pass the first test and
	 * then fail on length, because 5 is less than 6. Both fields are trimmed first, so " 12345 "
	 * counts as 5 characters.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_bar_left_txt:// 返回
				finish();
				break;
			case R.id.bt_determine: // 确定
				String password1 = et_setpassword.getText().toString().trim();
				String password2 = et_resetpassword.getText().toString().trim();
				if (!password1.equals(password2)) {
					Toast.makeText(UserSetPassWordActivity.this, "两次输入密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
				} else if (password1.equals("") || password1.length() < 6) {
					Toast.makeText(UserSetPassWordActivity.this, "请输入至少6位数密码", Toast.LENGTH_SHORT).show();
				} else {
					verfication(mobilephone, smscode, password1);
				}
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	// 得到手机号，验证码
	private void getIntentData() {
		mobilephone = getIntent().getStringExtra("mobilephone");
		smscode = getIntent().getStringExtra("smscode");
	}

	// 验证，通过注册成功
	private void verfication(String mobilephone, String smscode, final String password) {
		SmartParams params = new SmartParams();
		params.put("usertype", "teacher");
		params.put("mobilephone", mobilephone);
		params.put("apptype", "teacher");
		params.put("smscode", smscode);
		params.put("ostype", "android");
		params.put("password", password);
		if (!StringUtil.isNullOrEmpty(m_application.getGtClientId())) {
			params.put("getuiclientid", m_application.getGtClientId());
		}

		String url = m_application.getApisServerURL() + "/um/login/signup";
		m_smartclient.post(url, params, new SmartCallback<AccountLoginSignin>() {
			@Override
			public void onSuccess(int statusCode, AccountLoginSignin result) {
				logger.error("verfication Success : " + statusCode + "," + result);
				Toast.makeText(UserSetPassWordActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
				final long userid;
				String token;
				long ttl;
				if (result.getData() != null) {
					userid = result.getData().getUserid();
					token = result.getData().getAccesstoken();
					ttl = result.getData().getExpiretime();
					// ttl is compared with the current epoch milliseconds, so the expiry time must
					// be an absolute timestamp, and an already expired token skips the whole
					// login.
					if (userid > 0 && StringUtils.NotEmpty(token) && ttl > System.currentTimeMillis()) {
						// A user already stored under this id is reused and overwritten, otherwise
						// a new record is created.
						User user = m_application.getUser(userid);
						if (user == null) {
							user = new User();
						}
						user.setUserId(userid);
						user.setUserAccount(mobilephone);
						// Only the MD5 hex digest of the password is kept on the user record.
						user.setUserEncpass(DigestCoder.getHexString(DigestCoder.Digest("MD5", password)));
						user.setUserMobile(mobilephone);
						user.setUserToken(token);
						user.setActive(true);
						user.setFreshman(false);
						user.setAutoLogin(true);

						m_application.setUser(user);
						m_application.setToken(token, ttl);
						m_application.setUserLogined(true);
										
						//HuanXin : 登录环信
						final User tempUser = user;
						// The chat password is the MD5 hex of the user id followed by a fixed
						// suffix, so user 42 hashes "42" plus that suffix.
						String userPwd = DigestCoder.getHexString(DigestCoder.Digest("MD5", tempUser.getUserId()+"HUANXIN_PASSWORD_SALT"));
						
						// The timer fires once after 5000 ms on its own thread, posts the event,
						// then cancels itself so that its thread ends.
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {
			    			@Override
			    			public void run() {
			    				EventBus.getDefault().post(new EventLoginHuanXinReq(String.valueOf(tempUser.getUserId()),userPwd));
			    				timer.cancel();
			    			}
			        	}, 5000);
										
						// This activity is not finished here, so it stays on the back stack under
						// ContainerActivity.
						Intent intent = new Intent(UserSetPassWordActivity.this, ContainerActivity.class);
						startActivity(intent);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String message) {
				logger.error("verfication Failure : " + statusCode + "," + message);
				Toast.makeText(UserSetPassWordActivity.this, "注册失败:" + message, Toast.LENGTH_SHORT).show();
			}

		}, AccountLoginSignin.class);
	}
}
