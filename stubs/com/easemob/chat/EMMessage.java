/*
 * Stand-in for the Easemob IM SDK (not served by any registry; the IM service is not rebuilt): a
 * text message from an IM user.
 */
package com.easemob.chat;

public class EMMessage {

	public final String from;
	public final String text;
	public final long time;

	EMMessage(String from, String text, long time) {
		this.from = from;
		this.text = text;
		this.time = time;
	}
}
