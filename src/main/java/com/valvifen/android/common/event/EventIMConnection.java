/*
 * Carries an IM connection error code; an instance made with the default constructor reads 0.
 */
package com.valvifen.android.common.event;

public class EventIMConnection {
	private int error;

	public int getError() {
		return error;
	}
}
