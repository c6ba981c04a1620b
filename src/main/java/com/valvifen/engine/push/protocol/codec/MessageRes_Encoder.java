/*
 * Encodes a MessageRes as the 12-byte header, a seqNo int and a byte-count-prefixed fromId. This
 * is the layout MessageRes_Decoder parses, in a fixed buffer sized from the message's reported
 * capacity.
 */
package com.valvifen.engine.push.protocol.codec;

import cc.zuv.lang.StringUtils;

import com.valvifen.engine.push.PushConfig;
import com.valvifen.engine.push.message.MessageRes;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

public class MessageRes_Encoder implements PushConfig, MessageEncoder<MessageRes> {

	@Override
	public void encode(IoSession session, MessageRes res, ProtocolEncoderOutput out) throws Exception {
		int capacity = res.capacity().getLen();

		IoBuffer buffer = IoBuffer.allocate(capacity).setAutoExpand(false);

		buffer.putInt(capacity);

		buffer.putShort(res.getSid());
		buffer.putShort(res.getCid());

		buffer.putShort(res.getVer());
		buffer.putShort(res.getSeq());

		buffer.putInt(res.getSeqNo());

		String fid = res.getFromId();
		// The prefix must match the bytes ce produces, since the decoder reads exactly that many.
		int fidlen = StringUtils.getByteLength(fid);
		buffer.putInt(fidlen);
		if (fidlen > 0) {
			buffer.putString(fid, ce);
		}

		// After flip, only the bytes written so far are readable, starting at position 0.
		buffer.flip();

		out.write(buffer);
	}
}
