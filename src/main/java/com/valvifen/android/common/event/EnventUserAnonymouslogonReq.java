/*
 * Request event for an anonymous logon, built with a background flag.
 */
package com.valvifen.android.common.event;

public class EnventUserAnonymouslogonReq {
	public EnventUserAnonymouslogonReq(boolean background) {
	}
}
