/*
 * An immutable comment as a screen shows it: the author's name and logo, the text held in conent,
 * and the time as a long.
 */
package com.valvifen.android.resource.persist;

public class ResourceComment {
	private String from;
	private String fromLogo;
	private String conent;
	private long time;

	public ResourceComment(String id, String from, String fromLogo, String conent, long time) {
		this.from = from;
		this.fromLogo = fromLogo;
		this.conent = conent;
		this.time = time;
	}

	public String getFrom() {
		return from;
	}

	public String getFromLogo() {
		return fromLogo;
	}

	public String getConent() {
		return conent;
	}

	public long getTime() {
		return time;
	}
}
