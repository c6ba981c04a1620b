/*
 * Stand-in for the maker's cc.zuv library (not served by any registry): reads and writes whole
 * files and makes folders.
 */
package cc.zuv.android.fileio;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileIoUtil {

	private static final Logger logger = LoggerFactory.getLogger(FileIoUtil.class);

	public static boolean makeFolder(String path) {
		File folder = new File(path);
		return folder.isDirectory() || folder.mkdirs();
	}

	public static byte[] readFile(String path) throws IOException {
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		return data;
	}

	public static boolean writeFile(byte[] data, String path) {
		File parent = new File(path).getParentFile();
		if (parent != null)
			makeFolder(parent.getPath());
		try {
			OutputStream out = new FileOutputStream(path);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			logger.error("write " + path + " failed", e);
			return false;
		}
	}
}
