/*
 * Event built with a message string for the UI.
 */
package com.valvifen.android.common.event;

public class EventNotifyUI {
	public EventNotifyUI(String message) {
	}
}
