/*
 * Reply whose data is parsed straight into the persisted Version row type.
 */
package com.valvifen.android.common.response.impl;

import com.valvifen.android.common.persist.Version;
import com.valvifen.android.common.response.Result;

public class AppUpdateLatest extends Result {
	private Version data;

	public Version getData() {
		return data;
	}
}
