/*
 * Encodes an ActiveRes as the same 12-byte header its decoder expects, using the message's
 * reported capacity both as the buffer size and as the length field.
 */
package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.PushConfig;
import com.valvifen.engine.push.message.ActiveRes;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

public class ActiveRes_Encoder implements PushConfig, MessageEncoder<ActiveRes> {

	@Override
	public void encode(IoSession session, ActiveRes res, ProtocolEncoderOutput out) throws Exception {

		int capacity = res.capacity().getLen();

		IoBuffer buffer = IoBuffer.allocate(capacity).setAutoExpand(false);

		// Decoders compare this total against the bytes remaining after the header to decide
		// whether the frame is complete.
		buffer.putInt(capacity);

		buffer.putShort(res.getSid());
		buffer.putShort(res.getCid());

		buffer.putShort(res.getVer());
		buffer.putShort(res.getSeq());

		// Flip makes the written bytes readable from position 0.
		buffer.flip();

		out.write(buffer);

	}
}
