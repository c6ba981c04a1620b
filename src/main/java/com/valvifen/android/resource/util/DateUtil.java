/*
 * Formats times in the China locale, either with a fixed pattern or as a relative age.
 */
package com.valvifen.android.resource.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static String formateDate(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	// How long ago a time was, as a list row shows it: 刚刚, N分钟前, N小时前, N天前, then the date.
	public static String getElapsedTime(long millis) {
		// Whole minutes, floored: a time 150 minutes ago gives 150, and 150/60 shows as 2 hours; a
		// future time gives a negative count and takes the first branch.
		long min = (System.currentTimeMillis() - millis) / 60000;
		if (min < 1) {
			return "刚刚";
		} else if (min < 60) {
			return min + "分钟前";
		} else if (min < 24 * 60) {
			return min / 60 + "小时前";
		} else if (min < 30 * 24 * 60) {
			return min / (24 * 60) + "天前";
		}
		return formateDate(millis, "yyyy-MM-dd");
	}
}
