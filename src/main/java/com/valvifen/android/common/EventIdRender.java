/*
 * Hands out strictly increasing millisecond ids, as a number or as a UTC stamp; render keeps the
 * last id in a static field under the class lock, so no two calls return the same value.
 */
package com.valvifen.android.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EventIdRender {
	private static long last;

	// Milliseconds since the epoch, moved on by one when two ids fall in the same millisecond.
	public static synchronized long render() {
		long now = System.currentTimeMillis();
		// Example: with last at 1000 and the clock at 1000 the id is 1001, a second call in that
		// millisecond gives 1002, and a clock of 1005 gives 1005 again.
		last = now > last ? now : last + 1;
		return last;
	}

	// The same id as a UTC time stamp (yyyyMMddHHmmssSSS).
	public static String renderStamp() {
		// A new SimpleDateFormat is made per call because the class is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(render()));
	}
}
