/*
 * Holds a fromId and a list of items under the pair 3, 6; each item has a sender id, an avatar, a
 * create time, one type byte and raw data. body() totals their wire size for the encoder's fixed
 * buffer.
 */
package com.valvifen.engine.push.message;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages one sender left while the user was offline.
 */
public class UnReadMsgListRes extends Header {

	public static class Item {
		public String fromId;
		public String fromAvatar;
		public int createTime;
		public byte type;
		public byte[] msgData;
	}

	private String fromId;
	/**
	 * Final and handed out live by getList(), so callers and the decoder fill it in place.
	 */
	private final List<Item> list = new ArrayList<Item>();

	public UnReadMsgListRes() {
		super(3, 6);
	}

	public UnReadMsgListRes(String fromId) {
		this();
		this.fromId = fromId;
	}

	@Override
	protected int body() {
		// The 4 is the int list size that the encoder writes before the items.
		int n = size(fromId) + 4;
		for (Item i : list) {
			// Per item, in the encoder's order: two strings, the int createTime, the one type
			// byte, then the length-prefixed data. Any field added to Item must be counted here as
			// well.
			n += size(i.fromId) + size(i.fromAvatar) + 4 + 1 + size(i.msgData);
		}
		return n;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public List<Item> getList() {
		return list;
	}
}
