/*
 * Login reply; getResultMess returns the same text as getResultMsg.
 */
package com.valvifen.android.common.event;

public class EventLoginHuanXinRes extends EventResult {

	public EventLoginHuanXinRes(int resultCode, String resultMess) {
		super(resultCode, resultMess);
	}

	public String getResultMess() {
		return getResultMsg();
	}
}
