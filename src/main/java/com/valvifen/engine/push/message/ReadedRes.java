/*
 * Header-only reply under the pair 3, 4; with no body() override it adds no bytes past the header.
 */
package com.valvifen.engine.push.message;

public class ReadedRes extends Header {

	public ReadedRes() {
		super(3, 4);
	}
}
