/*
 * Carries one fromId string under the header pair 3, 3, which ReadedReq_Decoder accepts. body()
 * counts that string with size() so the encoder's fixed buffer can hold it.
 */
package com.valvifen.engine.push.message;

public class ReadedReq extends Header {

	private String fromId;

	public ReadedReq() {
		super(3, 3);
	}

	public ReadedReq(String fromId) {
		this();
		this.fromId = fromId;
	}

	@Override
	protected int body() {
		return size(fromId);
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}
}
