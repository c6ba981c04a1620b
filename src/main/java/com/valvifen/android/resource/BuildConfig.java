package com.valvifen.android.resource;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
