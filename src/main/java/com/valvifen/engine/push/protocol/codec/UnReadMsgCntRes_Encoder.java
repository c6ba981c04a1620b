/*
 * Writes the unread count as one int, the 4 bytes in UnReadMsgCntRes.body().
 */
package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.message.UnReadMsgCntRes;

import org.apache.mina.core.buffer.IoBuffer;

public class UnReadMsgCntRes_Encoder extends Base_Encoder<UnReadMsgCntRes> {

	@Override
	protected void body(IoBuffer buffer, UnReadMsgCntRes msg) throws Exception {
		buffer.putInt(msg.getCount());
	}
}
