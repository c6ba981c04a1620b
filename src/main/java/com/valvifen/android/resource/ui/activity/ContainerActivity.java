/*
 * Hosts the main screen: a bottom bar of tabs whose clicks swap three lazily created fragments in
 * one content area, plus an unread-message badge. The lifecycle hooks set up the window, register
 * with EventBus, look up the tab views, wire the click listener and pick the start tab from the
 * intent. post then starts a sign-in chain that runs entirely over EventBus: a dispatch request,
 * then either an anonymous logon or an authorize request followed by a logon request. Each step is
 * posted from the main-thread handler of the previous response. A double back press within two
 * seconds closes the application.
 */
package com.valvifen.android.resource.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.ui.ViewStack;

import com.easemob.util.NetUtils;
import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.event.EnventUserAnonymouslogonReq;
import com.valvifen.android.common.event.EnventUserAnonymouslogonRes;
import com.valvifen.android.common.event.EventIMConnection;
import com.valvifen.android.common.event.EventLoginHuanXinRes;
import com.valvifen.android.common.event.EventNotifyUI;
import com.valvifen.android.common.event.EventSelectedUnreadMessageReq;
import com.valvifen.android.common.event.EventSelectedUnreadMessageRes;
import com.valvifen.android.common.event.EventUpdateDispatchReq;
import com.valvifen.android.common.event.EventUpdateDispatchRes;
import com.valvifen.android.common.event.EventUserAuthorizeReq;
import com.valvifen.android.common.event.EventUserAuthorizeRes;
import com.valvifen.android.common.event.EventUserLogonReq;
import com.valvifen.android.common.event.EventUserLogonRes;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.event.EventReplaceFragReq;
import com.valvifen.android.resource.ui.fragment.FragmentFavorite;
import com.valvifen.android.resource.ui.fragment.FragmentProfile;
import com.valvifen.android.resource.ui.fragment.FragmentResource;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContainerActivity extends UViewRenderFragmentActivity implements IConfig {

	private static final Logger logger = LoggerFactory.getLogger(ContainerActivity.class);

	private MyKidApplication m_application;
	/**
	 * Read once in prev; null means there is no current user, which makes procNext sign in
	 * anonymously.
	 */
	private User m_user;

	// 底部导航Bar
	private View tab_btn_resource;
	private View tab_btn_favorite;
	private View tab_btn_discover;
	private View tab_btn_profile;

	private FragmentResource frag_resource;
	private FragmentFavorite frag_favorite;
	private FragmentProfile frag_profile;

	/**
	 * Badge on the tab bar; its visibility follows the unread flag in
	 * EventSelectedUnreadMessageRes.
	 */
	private ImageView img_tab_tip;
	/**
	 * When true, the next setTabSelection removes and discards all fragments instead of hiding
	 * them; setTabSelection always sets it back to false.
	 */
	private boolean isReplace = false;

	/**
	 * Maps tab views to indices 0, 1 and 3; index 2 has no case here or in setTabSelection.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_tab_bottom_resource:
				setTabSelection(0, isReplace);
				break;
			case R.id.id_tab_bottom_favorite:
				setTabSelection(1, isReplace);
				break;
			case R.id.id_tab_bottom_profile:
				setTabSelection(3, isReplace);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void prev(Bundle savedInstanceState) {
		logger.info("prev");
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_container);

		m_application = (MyKidApplication) getApplication();
		m_user = m_application.getCurrentUser();

		ViewStack.instance().pushActivity(this);
		EventBus.getDefault().register(this);
	}

	@Override
	public void destroy() {
		logger.info("destroy");
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Forces a rebuild: every existing fragment is removed and a fresh resource fragment is added.
	 */
	public void onEventMainThread(EventReplaceFragReq req) {
		setTabSelection(0, true);
	}

	public void onEventMainThread(EventIMConnection event) {
		int error = event.getError();

		if (error != -1023 && error != -1014 && error != 1) {
			NetUtils.hasNetwork(this);
		}

	}

	public void onEventMainThread(EventLoginHuanXinRes res) {
		int code = res.getResultCode();
		String msg = res.getResultMess();

		logger.info("res:" + code + "," + msg);

	}

	@Override
	public void find() {
		tab_btn_resource = findViewById(R.id.id_tab_bottom_resource);
		tab_btn_favorite = findViewById(R.id.id_tab_bottom_favorite);
		tab_btn_discover = findViewById(R.id.id_tab_bottom_discover);
		tab_btn_profile = findViewById(R.id.id_tab_bottom_profile);

		img_tab_tip = (ImageView) findViewById(R.id.img_tab_tip);

	}

	@Override
	public void bind() {
		tab_btn_resource.setOnClickListener(listener);
		tab_btn_favorite.setOnClickListener(listener);
		tab_btn_discover.setOnClickListener(listener);
		tab_btn_profile.setOnClickListener(listener);
	}

	@Override
	public void rend() {
		// The extra defaults to 0, the resource tab; a value of 2 resets every button and hides
		// every fragment but shows nothing, because setTabSelection has no case for it.
		int pagePostion = getIntent().getIntExtra("pagePostion", 0);
		setTabSelection(pagePostion, isReplace);

		// 获得unread message
		EventBus.getDefault().post(new EventSelectedUnreadMessageReq());

	}

	@Override
	public void post() {

		procNext();
	}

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

	/**
	 * Every call resets all buttons to the normal look, then removes or hides all fragments in one
	 * transaction, highlights the chosen tab, adds or shows its fragment and commits once; after a
	 * call with index 0, 1 or 3 exactly one fragment is visible.
	 */
	private void setTabSelection(int index, boolean replace) {
		resetBtn();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		if (replace) {
			if (frag_resource != null) {
				transaction.remove(frag_resource);
				frag_resource = null;
			}
			if (frag_favorite != null) {
				transaction.remove(frag_favorite);
				frag_favorite = null;
			}
			if (frag_profile != null) {
				transaction.remove(frag_profile);
				frag_profile = null;
			}
		} else {
			hideFragments(transaction);
		}

		// Cleared here so that only the one selection after a replace request rebuilds the
		// fragments; later clicks just hide and show.
		isReplace = false;
		switch (index) {
		case 0:
			ImageButton mImage = (ImageButton) tab_btn_resource.findViewById(R.id.btn_tab_bottom_resource);
			TextView mTitle = (TextView) tab_btn_resource.findViewById(R.id.label_tv_resource_title);
			mImage.setImageResource(R.drawable.ic_tab_resource_pressed);
			mTitle.setTextColor(getResources().getColor(R.color.tab_nav_bar_title_pressed));
			tab_btn_resource.setBackgroundResource(R.drawable.bg_tab_nav_bar_pressed);

			// Created on first selection only; later selections show the same instance, so its
			// state survives tab switches unless a replace clears the field.
			if (frag_resource == null) {
				frag_resource = new FragmentResource();
				transaction.add(R.id.id_content, frag_resource);
			} else {
				transaction.show(frag_resource);
			}
			break;
		case 1:
			ImageButton mImage0 = (ImageButton) tab_btn_favorite.findViewById(R.id.btn_tab_bottom_favorite);
			TextView mTitle0 = (TextView) tab_btn_favorite.findViewById(R.id.label_tv_favorite_title);
			mImage0.setImageResource(R.drawable.ic_tab_favorite_pressed);
			mTitle0.setTextColor(getResources().getColor(R.color.tab_nav_bar_title_pressed));
			tab_btn_favorite.setBackgroundResource(R.drawable.bg_tab_nav_bar_pressed);

			if (frag_favorite == null) {
				frag_favorite = new FragmentFavorite();
				transaction.add(R.id.id_content, frag_favorite);
			} else {
				transaction.show(frag_favorite);
			}
			// A new one-shot Timer posts EventNotifyUI from the timer thread one second after each
			// favorite selection; cancelling inside run ends that timer's thread.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					EventBus.getDefault().post(new EventNotifyUI(""));
					timer.cancel();
				}
			}, 1000);
			break;
		case 3:
			ImageButton mImage2 = (ImageButton) tab_btn_profile.findViewById(R.id.btn_tab_bottom_profile);
			TextView mTitle2 = (TextView) tab_btn_profile.findViewById(R.id.label_tv_profile_title);
			mImage2.setImageResource(R.drawable.ic_tab_profile_pressed);
			mTitle2.setTextColor(getResources().getColor(R.color.tab_nav_bar_title_pressed));
			tab_btn_profile.setBackgroundResource(R.drawable.bg_tab_nav_bar_pressed);

			if (frag_profile == null) {
				frag_profile = new FragmentProfile();
				transaction.add(R.id.id_content, frag_profile);
			} else {
				transaction.show(frag_profile);
			}
			break;
		}

		// commitAllowingStateLoss lets the switch go through even after the activity state has
		// been saved, at the cost that this change may be lost when the state is restored.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Puts the resource, favorite and profile tabs back to their normal icon, text color and
	 * background; setTabSelection highlights the chosen tab afterwards.
	 */
	private void resetBtn() {
		ImageButton mImage = (ImageButton) tab_btn_resource.findViewById(R.id.btn_tab_bottom_resource);
		TextView mTitle = (TextView) tab_btn_resource.findViewById(R.id.label_tv_resource_title);
		mImage.setImageResource(R.drawable.ic_tab_resource_normal);
		mTitle.setTextColor(getResources().getColor(R.color.tab_nav_bar_title_normal));
		tab_btn_resource.setBackgroundResource(R.drawable.bg_tab_nav_bar_normal);

		ImageButton mImage1 = (ImageButton) tab_btn_favorite.findViewById(R.id.btn_tab_bottom_favorite);
		TextView mTitle1 = (TextView) tab_btn_favorite.findViewById(R.id.label_tv_favorite_title);
		mImage1.setImageResource(R.drawable.ic_tab_favorite_normal);
		mTitle1.setTextColor(getResources().getColor(R.color.tab_nav_bar_title_normal));
		tab_btn_favorite.setBackgroundResource(R.drawable.bg_tab_nav_bar_normal);

		ImageButton mImage3 = (ImageButton) tab_btn_profile.findViewById(R.id.btn_tab_bottom_profile);
		TextView mTitle3 = (TextView) tab_btn_profile.findViewById(R.id.label_tv_profile_title);
		mImage3.setImageResource(R.drawable.ic_tab_profile_normal);
		mTitle3.setTextColor(getResources().getColor(R.color.tab_nav_bar_title_normal));
		tab_btn_profile.setBackgroundResource(R.drawable.bg_tab_nav_bar_normal);

	}

	/**
	 * Hides only fragments already created, so tabs never visited stay out of the transaction.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (frag_resource != null) {
			transaction.hide(frag_resource);
		}
		if (frag_favorite != null) {
			transaction.hide(frag_favorite);
		}
		if (frag_profile != null) {
			transaction.hide(frag_profile);
		}
	}

	/**
	 * 退出应用程序
	 */
	static boolean isExit = false;
	/**
	 * Static, so the flag and handler are shared by all instances; the delayed message from
	 * onKeyDown clears isExit after two seconds, which closes the window for the second press.
	 */
	static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * The first back press sets isExit, shows the toast and schedules the reset; a second press
	 * before the reset arrives closes the application through ViewStack.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit == false) {
				isExit = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessageDelayed(0, 2000);
			} else {

				ViewStack.closeApplication();
			}
		}
		return false;
	}

	public void onEventMainThread(EventSelectedUnreadMessageRes res) {
		int code = res.getResultCode();
		final boolean unread = res.isUnreadmessage();
		// Only result code 1 touches the badge: true shows it, false removes it from layout with
		// GONE; other codes leave it as it was.
		if (code == 1) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							img_tab_tip.setVisibility(unread ? View.VISIBLE : View.GONE);
						}
					});

				}
			}).start();

		}
	}

	/**
	 * Defaults to the anonymous id, a fixed encoded password and anony true; a current user
	 * replaces both credentials, and anony stays true for anonymous or third-party logins, so only
	 * an ordinary account login sends false.
	 */
	private void procNext() {

		String account = m_application.getAnonyId();
		String encpass = "e10adc3949ba59abbe56e057f20f883e";
		boolean anony = true;

		if (m_user != null) {
			account = m_user.getUserAccount();
			encpass = m_user.getUserEncpass();
			anony = m_user.isAnonymousLogin() || m_user.isThirdLogin();
		}

		EventBus.getDefault().post(new EventUpdateDispatchReq(account, encpass, anony));

	}

	public void onEventMainThread(EventUpdateDispatchRes res) {
		int code = res.getResultCode();
		String account = res.getAccount();
		String encpass = res.getEncpass();
		boolean anony = res.isAnonymous();
		boolean background = res.isBackground();

		logger.info("res : " + code);

		// Code 1 with an anonymous account continues to an anonymous logon; code 1 with a named
		// account continues to authorization and carries the background flag along; any other code
		// ends the chain here.
		if (anony && code == 1) {
			EventBus.getDefault().post(new EnventUserAnonymouslogonReq(true));
		} else if (!anony && code == 1) {
			EventBus.getDefault().post(new EventUserAuthorizeReq(account, encpass, background));
		}

	}

	public void onEventMainThread(EventUserAuthorizeRes res) {
		int code = res.getResultCode();
		String account = res.getAccount();
		String encpass = res.getEncpass();
		String nonce = res.getNonce();
		boolean background = res.isBackground();

		logger.info("res : " + code);

		// The nonce from a successful authorization goes into the logon request together with the
		// same account, password and background flag.
		if (code == 1) {
			EventBus.getDefault().post(new EventUserLogonReq(nonce, account, encpass, background));
		}
	}

	public void onEventMainThread(EventUserLogonRes res) {
		int code = res.getResultCode();

		// Last step of the named-account chain; the result is only logged.
		logger.info("res : " + code);

	}

	public void onEventMainThread(EnventUserAnonymouslogonRes res) {
		int code = res.getResultCode();
		String msg = res.getResultMsg();

		// Last step of the anonymous chain; the result is only logged.
		logger.info("res : " + code + ",msg:" + msg);

	}

}
