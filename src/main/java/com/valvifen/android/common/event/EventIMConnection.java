package com.valvifen.android.common.event;

public class EventIMConnection {
	private int error;

	public EventIMConnection(int error) {
		this.error = error;
	}

	public int getError() {
		return error;
	}
}
