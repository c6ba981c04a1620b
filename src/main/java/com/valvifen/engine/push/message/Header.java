/*
 * Holds the header fields that every message subclass inherits. A subclass passes its sid and cid
 * to the constructor and overrides body with its body size, and capacity adds the two before
 * sending.
 */
package com.valvifen.engine.push.message;

import cc.zuv.lang.StringUtils;

import com.valvifen.engine.protocol.SeqRender;

/**
 * The frame header every message carries: len (whole frame in bytes), sid, cid, ver and seq.
 */
public class Header {

	private int len;
	private short sid;
	private short cid;
	private short ver = 1;
	/**
	 * Each instance takes the next SeqRender number cut to its low 16 bits, so values past 32767
	 * become negative and the numbers repeat every 65536.
	 */
	private short seq = (short) SeqRender.message_rend();

	protected Header(int sid, int cid) {
		this.sid = (short) sid;
		this.cid = (short) cid;
	}

	// Sets len to the frame's byte length: the 12-byte header plus the body.
	public Header capacity() {
		// 12 = int len 4 + four shorts 8; KickoffReq's 8-byte body gives 20.
		len = 12 + body();
		return this;
	}

	protected int body() {
		return 0;
	}

	// A string goes on the wire as its UTF-8 byte count (int) and the bytes.
	protected static int size(String s) {
		return 4 + StringUtils.getByteLength(s);
	}

	protected static int size(byte[] b) {
		return 4 + (b == null ? 0 : b.length);
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public short getSid() {
		return sid;
	}

	public void setSid(short sid) {
		this.sid = sid;
	}

	public short getCid() {
		return cid;
	}

	public void setCid(short cid) {
		this.cid = cid;
	}

	public short getVer() {
		return ver;
	}

	public void setVer(short ver) {
		this.ver = ver;
	}

	public short getSeq() {
		return seq;
	}

	public void setSeq(short seq) {
		this.seq = seq;
	}
}
