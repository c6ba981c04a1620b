/*
 * A header-only frame with sid 7, cid 1 and no body.
 */
package com.valvifen.engine.push.message;

public class ActiveReq extends Header {

	public ActiveReq() {
		super(7, 1);
	}
}
