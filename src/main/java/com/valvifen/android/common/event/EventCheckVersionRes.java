/*
 * Reply to a version check: the result code and message, plus the Version found.
 */
package com.valvifen.android.common.event;

import com.valvifen.android.common.persist.Version;

public class EventCheckVersionRes extends EventResult {
	private Version version;

	public EventCheckVersionRes(int resultCode, String resultMsg, Version version) {
		super(resultCode, resultMsg);
		this.version = version;
	}

	/**
	 * Form without a version, for replies that carry none; getVersion then returns null.
	 */
	public EventCheckVersionRes(int resultCode, String resultMsg) {
		this(resultCode, resultMsg, null);
	}

	public Version getVersion() {
		return version;
	}
}
