/*
 * Stand-in for the Easemob IM SDK (not served by any registry; the IM service is not rebuilt): a
 * text message between two IM users.
 */
package com.easemob.chat;

public class EMMessage {

	public final String from;
	public final String to;
	public final String text;
	public final long time;

	EMMessage(String from, String to, String text, long time) {
		this.from = from;
		this.to = to;
		this.text = text;
		this.time = time;
	}
}
