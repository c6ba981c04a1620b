/*
 * Shows the logout button only to a user logged in directly or through a third party. Logout is
 * asynchronous: the click posts EventUserLogoutReq, and the answer comes back as
 * EventUserLogoutRes to onEventMainThread, which needs the registration made in post and removed
 * in destroy.
 */
package com.valvifen.android.resource.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.valvifen.android.common.event.EventUserLogoutReq;
import com.valvifen.android.common.event.EventUserLogoutRes;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.event.EventReplaceFragReq;

import de.greenrobot.event.EventBus;

/**
 * Settings: a logged-in user logs out here and goes back to the container's resource tab as an anonymous user.
 */
public class ProfileSettingActivity extends UBaseActivity {

	private Button bt_logout;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_profile_setting);
		setCenterTitle(R.string.setting);
		setLeftBack();
	}

	@Override
	public void find() {
		bt_logout = (Button) findViewById(R.id.bt_logout);
	}

	@Override
	public void bind() {
		bt_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new EventUserLogoutReq());
			}
		});
	}

	@Override
	public void rend() {
		MyKidApplication application = (MyKidApplication) getApplication();
		bt_logout.setVisibility(application.isUserLogined() || application.isThirdLogined() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void post() {
		EventBus.getDefault().register(this);
	}

	@Override
	public void destroy() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers to this method on the main thread, so it may touch views.
	 */
	public void onEventMainThread(EventUserLogoutRes res) {
		// Result code 1 is success: the container is sent back to its resource tab and this screen
		// closes; any other code keeps it open and shows the returned message.
		if (res.getResultCode() == 1) {
			EventBus.getDefault().post(new EventReplaceFragReq());
			finish();
		} else {
			Toast.makeText(this, getString(R.string.logout_failed) + res.getResultMsg(), Toast.LENGTH_SHORT).show();
		}
	}
}
