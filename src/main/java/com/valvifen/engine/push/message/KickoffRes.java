/*
 * The client's answer to KickoffReq, with the same sid and cid; the seq constructor echoes the
 * request's number.
 */
package com.valvifen.engine.push.message;

public class KickoffRes extends Header {

	public KickoffRes() {
		super(1, 7);
	}

	public KickoffRes(short seq) {
		this();
		setSeq(seq);
	}
}
