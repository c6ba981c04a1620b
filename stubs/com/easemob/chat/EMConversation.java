/*
 * Stand-in for the Easemob IM SDK (not served by any registry; the IM service is not rebuilt): the
 * conversation with one peer, its messages in the order sent, kept in memory.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final List<EMMessage> m_messages = new ArrayList<EMMessage>();

	public List<EMMessage> getAllMessages() {
		return m_messages;
	}
}
