/*
 * Downloads the page, rewrites each img src to a local copy while passing the matches through
 * appendReplacement, and writes the result beside its image folder. fetch reads a URL fully into
 * memory, and write replaces a file's contents.
 */
package com.valvifen.android.resource.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cc.zuv.utility.DigestCoder;

/**
 * Saves a web page for reading offline: its images go into a folder beside it and the page points at them.
 */
public class HtmlParserUtil {
	/**
	 * Group 1 runs up to the opening quote, group 2 is the src value and group 3 the closing
	 * quote, so only the value is swapped.
	 */
	private static final Pattern IMG = Pattern.compile("(<img[^>]+?src\\s*=\\s*[\"'])([^\"']+)([\"'])",
			Pattern.CASE_INSENSITIVE);

	// Returns the saved page's name inside dir (the same name for the same url, so a new save replaces it).
	public static String save(String url, String dir) throws IOException {
		String name = DigestCoder.getHexString(DigestCoder.Digest("MD5", url));
		File folder = new File(dir, name + "_files");
		folder.mkdirs();
		// The page is always decoded as UTF-8, whatever charset it declares.
		Matcher m = IMG.matcher(new String(fetch(url), "UTF-8"));
		StringBuffer sb = new StringBuffer();
		for (int i = 0; m.find(); i++) {
			String src = m.group(2);
			if (!src.startsWith("data:")) {
				URL img = new URL(new URL(url), src);
				String path = img.getPath();
				// The index plus the path's extension: match 2 with path /a/b.png gives 2.png, and
				// with /img just 2; data: matches also advance the index.
				String file = i + (path.matches(".*\\.\\w{1,5}") ? path.substring(path.lastIndexOf('.')) : "");
				// An IOException from any image ends save before the page is written, leaving the
				// images already saved in the folder.
				write(new File(folder, file), fetch(img.toString()));
				src = folder.getName() + "/" + file;
			}
			// quoteReplacement keeps dollar signs and backslashes in the new src from being read
			// as group references.
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + src + m.group(3)));
		}
		m.appendTail(sb);
		write(new File(dir, name + ".html"), sb.toString().getBytes("UTF-8"));
		return name + ".html";
	}

	private static byte[] fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	private static void write(File file, byte[] data) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}
}
