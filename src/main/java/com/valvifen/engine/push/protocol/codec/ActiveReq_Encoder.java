/*
 * Writes an ActiveReq as the 12-byte header that the matching decoder reads, with the length field
 * set to the capacity the message reports, and hands the flipped buffer to MINA.
 */
package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.PushConfig;
import com.valvifen.engine.push.message.ActiveReq;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

public class ActiveReq_Encoder implements PushConfig, MessageEncoder<ActiveReq> {

	@Override
	public void encode(IoSession session, ActiveReq req, ProtocolEncoderOutput out) throws Exception {

		int capacity = req.capacity().getLen();

		// Auto-expand is off, so writing past capacity throws instead of growing the buffer.
		IoBuffer buffer = IoBuffer.allocate(capacity).setAutoExpand(false);

		buffer.putInt(capacity);

		buffer.putShort(req.getSid());
		buffer.putShort(req.getCid());

		buffer.putShort(req.getVer());
		buffer.putShort(req.getSeq());

		buffer.flip();

		out.write(buffer);

	}
}
