// Stand-in for the maker's cc.zuv library (not served by any registry): the string checks the app and
// the push codecs call.
package cc.zuv.lang;

import java.nio.charset.Charset;

public class StringUtils {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static boolean IsEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean NotEmpty(String s) {
		return !IsEmpty(s);
	}

	// The text "null", as JSON and String.valueOf give it for a missing value, counts as null.
	public static boolean IsNull(String s) {
		return s == null || "null".equalsIgnoreCase(s);
	}

	public static boolean NotNulL(String s) {
		return !IsNull(s);
	}

	// The UTF-8 byte count, which is what the codecs' putString writes.
	public static int getByteLength(String s) {
		return s == null ? 0 : s.getBytes(UTF8).length;
	}
}
