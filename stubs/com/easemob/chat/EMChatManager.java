/*
 * Stand-in for the Easemob IM SDK (not served by any registry): signs this client in to the IM
 * service and keeps whether it is signed in.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {

	private static final int INVALID_USER_OR_PASSWORD = 202;

	private static final EMChatManager instance = new EMChatManager();

	private volatile String m_user;

	public static EMChatManager getInstance() {
		return instance;
	}

	// answers on a background thread, as the SDK does
	public void login(final String user, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (user == null || user.isEmpty() || password == null || password.isEmpty()) {
					callback.onError(INVALID_USER_OR_PASSWORD, "invalid user or password");
					return;
				}
				m_user = user;
				callback.onSuccess();
			}
		}, "EMChatManager-login").start();
	}

	public void logout() {
		m_user = null;
	}

	public boolean isConnected() {
		return m_user != null;
	}

	// no conversations are kept yet
	public void loadAllConversations() {
	}
}
