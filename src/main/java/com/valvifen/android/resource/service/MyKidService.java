/*
 * Keeps a background service running: onStartCommand returns START_STICKY so the system recreates
 * it after killing it, and onDestroy hands off to restart. Binding is not offered, because onBind
 * returns null.
 */
package com.valvifen.android.resource.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.valvifen.android.common.service.MainerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyKidService extends MainerService {

	private static final Logger logger = LoggerFactory.getLogger(MyKidService.class);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		logger.info("create");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logger.info("destory");
		restart();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_STICKY;
	}

	// Broadcasts the message action shortly after destruction so the service can be started again
	private void restart() {
		// The Handler uses the looper of the thread that calls onDestroy, and the broadcast fires
		// one second later.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				sendBroadcast(new Intent("com.valvifen.android.resource.action.message"));
			}

		}, 1000);
	}

}
