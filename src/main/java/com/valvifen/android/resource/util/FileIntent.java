/*
 * Builds an ACTION_VIEW intent with the file URI and the APK MIME type, so the system picks the
 * installer; the caller must start it.
 */
package com.valvifen.android.resource.util;

import java.io.File;

import android.content.Intent;
import android.net.Uri;

public class FileIntent {

	// Hands a downloaded APK to the system's package installer.
	public static Intent getInstallIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		return intent;
	}
}
