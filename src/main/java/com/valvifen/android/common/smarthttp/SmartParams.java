package com.valvifen.android.common.smarthttp;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class SmartParams {

	private static final Gson GSON = new Gson();
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void put(String key, Object value) {
		values.put(key, value);
	}

	// key=value pairs, UTF-8 url-encoded; a collection becomes one pair per element, an object that is no plain value its JSON
	public String encode() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> e : values.entrySet()) {
				Object v = e.getValue();
				if (v == null)
					continue;
				Collection<?> items = v instanceof Collection ? (Collection<?>) v : Collections.singleton(v);
				for (Object item : items) {
					if (sb.length() > 0)
						sb.append('&');
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(text(item), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		}
		return sb.toString();
	}

	private static String text(Object item) {
		if (item instanceof CharSequence || item instanceof Number || item instanceof Boolean || item instanceof Character)
			return String.valueOf(item);
		return GSON.toJson(item);
	}
}
