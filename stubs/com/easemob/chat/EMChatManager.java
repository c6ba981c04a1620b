/*
 * Stand-in for the Easemob IM SDK (not served by any registry; the IM service is not rebuilt): signs
 * this client in to the IM service, keeps whether it is signed in and its conversations, in memory.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

	private static final int INVALID_USER_OR_PASSWORD = 202;

	private static final EMChatManager instance = new EMChatManager();

	private volatile String m_user;
	private final Map<String, EMConversation> m_conversations = new HashMap<String, EMConversation>();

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
		m_conversations.clear();
	}

	public boolean isConnected() {
		return m_user != null;
	}

	// conversations live in memory only: there is nothing stored to load
	public void loadAllConversations() {
	}

	// the conversation with one peer, empty at first
	public EMConversation getConversation(String username) {
		EMConversation c = m_conversations.get(username);
		if (c == null) {
			c = new EMConversation();
			m_conversations.put(username, c);
		}
		return c;
	}

	// a text message from the signed-in user, added to the conversation with its receiver
	public EMMessage sendMessage(String to, String text) {
		EMMessage message = new EMMessage(m_user, text, System.currentTimeMillis());
		getConversation(to).getAllMessages().add(message);
		return message;
	}
}
