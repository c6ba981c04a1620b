package com.valvifen.android.common.ui.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the changes of the mobile data connection that MainerService listens for.
 */
public class PhoneStateChangeListener extends PhoneStateListener {

	private static final Logger logger = LoggerFactory.getLogger(PhoneStateChangeListener.class);

	@Override
	public void onDataConnectionStateChanged(int state) {
		switch (state) {
		case TelephonyManager.DATA_CONNECTED:
			logger.info("data connection: connected");
			break;
		case TelephonyManager.DATA_CONNECTING:
			logger.info("data connection: connecting");
			break;
		case TelephonyManager.DATA_SUSPENDED:
			logger.info("data connection: suspended");
			break;
		default:
			logger.info("data connection: disconnected (" + state + ")");
			break;
		}
	}
}
