/*
 * Stand-in for the maker's cc.zuv library (not served by any registry): a list from an array.
 */
package cc.zuv.android.remote.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Arrays {

	@SafeVarargs
	public static <T> List<T> asList(T... items) {
		List<T> list = new ArrayList<T>(items.length);
		Collections.addAll(list, items);
		return list;
	}
}
