package com.valvifen.android.common.event;

// the contact of the request is stored; nothing reads the user id or whether it changed
public class EventUpdateContactRes {
	public EventUpdateContactRes(long userId, boolean needUpdate) {
	}
}
