/*
 * The heartbeat answer, with the same sid and cid as ActiveReq and no body.
 */
package com.valvifen.engine.push.message;

public class ActiveRes extends Header {

	public ActiveRes() {
		super(7, 1);
	}
}
