/*
 * Reply to an anonymous logon, with the result code and message.
 */
package com.valvifen.android.common.event;

public class EnventUserAnonymouslogonRes extends EventResult {
	public EnventUserAnonymouslogonRes(int resultCode, String resultMsg) {
		super(resultCode, resultMsg);
	}
}
