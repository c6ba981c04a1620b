/*
 * Serializes a KickoffReq as the 12-byte header followed by the userId and reason ints. This is
 * the layout KickoffReq_Decoder reads back, sized from the message's reported capacity.
 */
package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.PushConfig;
import com.valvifen.engine.push.message.KickoffReq;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

public class KickoffReq_Encoder implements PushConfig, MessageEncoder<KickoffReq> {

	@Override
	public void encode(IoSession session, KickoffReq req, ProtocolEncoderOutput out) throws Exception {

		int capacity = req.capacity().getLen();

		// Fixed size with no auto-expand: capacity must cover all 20 written bytes or a put
		// throws.
		IoBuffer buffer = IoBuffer.allocate(capacity).setAutoExpand(false);

		buffer.putInt(capacity);

		buffer.putShort(req.getSid());
		buffer.putShort(req.getCid());

		buffer.putShort(req.getVer());
		buffer.putShort(req.getSeq());

		// The order must match the decoder: userId first, then reason.
		buffer.putInt(req.getUserId());
		buffer.putInt(req.getReason());

		buffer.flip();

		out.write(buffer);
	}
}
