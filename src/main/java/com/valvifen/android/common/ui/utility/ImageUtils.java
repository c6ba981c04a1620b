package com.valvifen.android.common.ui.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageUtils {

	private static final Logger logger = LoggerFactory.getLogger(ImageUtils.class);

	/**
	 * Writes the image at src to dst as a JPEG that fits in maxWidth x maxHeight (either way round)
	 * and, lowering the quality step by step, in maxSize bytes where it can. Returns false when src
	 * is no image or dst cannot be written.
	 */
	public static boolean compress(String src, String dst, float maxWidth, float maxHeight, int maxSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, opts);
		int width = opts.outWidth, height = opts.outHeight;
		if (width <= 0 || height <= 0)
			return false;
		float scale = Math.min(1F, Math.min(Math.max(maxWidth, maxHeight) / Math.max(width, height),
				Math.min(maxWidth, maxHeight) / Math.min(width, height)));
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		while (opts.inSampleSize * 2 * scale <= 1F)
			opts.inSampleSize *= 2;
		Bitmap bitmap = BitmapFactory.decodeFile(src, opts);
		if (bitmap == null)
			return false;
		int w = Math.max(Math.round(width * scale), 1), h = Math.max(Math.round(height * scale), 1);
		if (bitmap.getWidth() > w || bitmap.getHeight() > h) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
			bitmap.recycle();
			bitmap = scaled;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > maxSize && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		bitmap.recycle();
		try {
			FileOutputStream file = new FileOutputStream(dst);
			try {
				out.writeTo(file);
			} finally {
				file.close();
			}
			return true;
		} catch (IOException e) {
			logger.error("compress " + src + " to " + dst + " failed", e);
			return false;
		}
	}
}
