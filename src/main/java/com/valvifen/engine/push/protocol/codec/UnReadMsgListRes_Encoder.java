/*
 * Writes UnReadMsgListRes's fromId, the item count and each item, in the order
 * UnReadMsgListRes_Decoder reads them.
 */
package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.message.UnReadMsgListRes;

import org.apache.mina.core.buffer.IoBuffer;

public class UnReadMsgListRes_Encoder extends Base_Encoder<UnReadMsgListRes> {

	@Override
	protected void body(IoBuffer buffer, UnReadMsgListRes msg) throws Exception {
		putString(buffer, msg.getFromId());
		// The count goes before the items so the decoder knows how many items to read.
		buffer.putInt(msg.getList().size());
		for (UnReadMsgListRes.Item item : msg.getList()) {
			putString(buffer, item.fromId);
			putString(buffer, item.fromAvatar);
			buffer.putInt(item.createTime);
			buffer.put(item.type);
			putBytes(buffer, item.msgData);
		}
	}
}
