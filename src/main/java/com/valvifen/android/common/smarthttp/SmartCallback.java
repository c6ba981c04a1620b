package com.valvifen.android.common.smarthttp;

public abstract class SmartCallback<T> {

	// the reply parsed and its result is 0
	public abstract void onSuccess(int statusCode, T result);

	// the reply's description, or the error's text when the call or the parsing failed
	public abstract void onFailure(int statusCode, String message);
}
