/*
 * Sets up the process-wide image loader and a receiver that restarts MyKidService whenever the
 * service announces ACTION_MESSAGE, handing it an intent with that same action.
 */
package com.valvifen.android.resource.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valvifen.android.common.application.MainerApplication;
import com.valvifen.android.resource.service.MyKidService;

public class MyKidApplication extends MainerApplication {

	/**
	 * The one constant is both the filter the receiver listens on and the action of the intent
	 * that restarts the service.
	 */
	private static final String ACTION_MESSAGE = "com.valvifen.android.resource.action.message";

	@Override
	public void onCreate() {
		super.onCreate();
		// the screens display their images through ImageLoader.getInstance()
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// MyKidService broadcasts this action when it is destroyed: start it again
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				startService(new Intent(ACTION_MESSAGE, null, context, MyKidService.class));
			}
		}, new IntentFilter(ACTION_MESSAGE));
	}
}
