package com.valvifen.android.common.smarthttp;

import java.io.File;

public interface SmartFileCallback {

	// the reply's Content-Length, -1 when the server does not send it
	void onLength(long length);

	// bytes written so far
	void onProgress(long size);

	void onSuccess(File file);

	void onFailure(String message);
}
