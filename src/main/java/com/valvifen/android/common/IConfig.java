/*
 * Constants shared by the application class, which implements this interface so it can read them
 * without qualification.
 */
package com.valvifen.android.common;

/** The app's shared settings defaults. */
public interface IConfig {
	/** where the dispatch server is until a setting says otherwise: the backend stand-in on this machine */
	String DEFAULT_DISP_URL = "http://127.0.0.1:8080";
	String APP_TYPE = "teacher";
}
