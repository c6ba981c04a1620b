package com.valvifen.android.common.event;

import com.valvifen.android.common.persist.Version;

// nothing reads the version found
public class EventCheckVersionRes extends EventResult {
	public EventCheckVersionRes(int resultCode, String resultMsg, Version version) {
		super(resultCode, resultMsg);
	}

	public EventCheckVersionRes(int resultCode, String resultMsg) {
		super(resultCode, resultMsg);
	}
}
