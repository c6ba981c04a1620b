/*
 * Stand-in for the Getui push SDK (not served by any registry): gives this install a client id
 * and hands it to the app the way the SDK does, by a broadcast to the receiver the app declares
 * for the action "com.igexin.sdk.action." + its package (extras: "action" 10002, "clientid").
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	private static final int GET_CLIENTID = 10002;

	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("igexin", Context.MODE_PRIVATE);
		String clientid = prefs.getString("clientid", null);
		if (clientid == null) {
			clientid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", clientid).apply();
		}
		String pkg = context.getPackageName();
		Intent intent = new Intent("com.igexin.sdk.action." + pkg).setPackage(pkg);
		intent.putExtra("action", GET_CLIENTID);
		intent.putExtra("clientid", clientid);
		context.sendBroadcast(intent);
	}
}
