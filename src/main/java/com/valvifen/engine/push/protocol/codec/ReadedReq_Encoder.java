/*
 * Writes ReadedReq's one fromId string after the header; the bytes written must equal the count in
 * ReadedReq.body().
 */
package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.message.ReadedReq;

import org.apache.mina.core.buffer.IoBuffer;

public class ReadedReq_Encoder extends Base_Encoder<ReadedReq> {

	@Override
	protected void body(IoBuffer buffer, ReadedReq msg) throws Exception {
		putString(buffer, msg.getFromId());
	}
}
