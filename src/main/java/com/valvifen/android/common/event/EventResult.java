/*
 * Base of the reply events: an immutable result code and message, which subclasses pass up through
 * super.
 */
package com.valvifen.android.common.event;

/** The answer part that the service's replies share: 1 for success, 0 for failure, and a message. */
public class EventResult {
	private int resultCode;
	private String resultMsg;

	public EventResult(int resultCode, String resultMsg) {
		this.resultCode = resultCode;
		this.resultMsg = resultMsg;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}
}
