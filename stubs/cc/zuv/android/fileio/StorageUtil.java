/*
 * Stand-in for the maker's cc.zuv library (not served by any registry): where the app may keep
 * its files on the device.
 */
package cc.zuv.android.fileio;

import android.os.Environment;

public class StorageUtil {

	// the shared (external) storage when it is mounted, else the device's data folder
	public static String getAvaRoot() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return Environment.getExternalStorageDirectory().getPath();
		return Environment.getDataDirectory().getPath();
	}
}
