/*
 * Decodes the file named by a folder and a name at full size with BitmapFactory, without scaling
 * or sampling.
 */
package com.valvifen.android.resource.util;

import java.io.File;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageTools {

	// The image stored as name in folder path, or null when it is missing or not an image.
	public static Bitmap getImgFromSDCard(String path, String name) {
		return BitmapFactory.decodeFile(new File(path, name).getPath());
	}
}
