/*
 * Base for every reply type in the impl package, each of which adds a typed data field on top of
 * result and description.
 */
package com.valvifen.android.common.response;

/**
 * The JSON reply every backend call answers with: result 0 means success, else description says why.
 */
public class Result {
	private int result;
	private String description;

	public Result() {
	}

	public Result(int result, String description) {
		this.result = result;
		this.description = description;
	}

	public int getResult() {
		return result;
	}

	public String getDescription() {
		return description;
	}
}
