package com.valvifen.android.common.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valvifen.android.common.event.EventConnectivityChange;

import de.greenrobot.event.EventBus;

public class ConnectivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		boolean active = info != null && info.isConnected();
		int type = active ? info.getType() : -1;
		EventBus.getDefault().post(new EventConnectivityChange(active,
				type == ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_MOBILE));
	}
}
