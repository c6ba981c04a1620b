/*
 * Serializes a MessageReq into a buffer sized by the message's reported capacity. It writes the
 * 12-byte header, seqNo, byte-count-prefixed fromId and toId, createTime, the type byte, the
 * message payload and the attach string, in the order MessageReq_Decoder reads them.
 */
package com.valvifen.engine.push.protocol.codec;

import cc.zuv.IERRCode;
import cc.zuv.lang.StringUtils;

import com.valvifen.engine.push.PushConfig;
import com.valvifen.engine.push.message.MessageReq;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

public class MessageReq_Encoder implements IERRCode, PushConfig, MessageEncoder<MessageReq> {

	@Override
	public void encode(IoSession session, MessageReq req, ProtocolEncoderOutput out) throws Exception {

		int capacity = req.capacity().getLen();

		// Without auto-expand, capacity must cover every field, or a put throws.
		IoBuffer buffer = IoBuffer.allocate(capacity).setAutoExpand(false);

		buffer.putInt(capacity);

		buffer.putShort(req.getSid());
		buffer.putShort(req.getCid());

		buffer.putShort(req.getVer());
		buffer.putShort(req.getSeq());

		buffer.putInt(req.getSeqNo());

		String fid = req.getFromId();
		// The prefix must equal the number of bytes ce actually writes, or the decoder's reads
		// shift; the length helper and ce must agree on the charset.
		int fidlen = StringUtils.getByteLength(fid);
		buffer.putInt(fidlen);
		if (fidlen > 0) {
			buffer.putString(fid, ce);
		}

		String tid = req.getToId();
		int tidlen = StringUtils.getByteLength(tid);
		buffer.putInt(tidlen);
		if (tidlen > 0) {
			buffer.putString(tid, ce);
		}

		buffer.putInt(req.getCreateTime());

		// One byte, with no length prefix, as the decoder expects.
		buffer.put(req.getType());

		int mlen = req.getMsgLen();
		byte[] mdata = req.getMsgData();
		buffer.putInt(mlen);
		// The payload is written only when mdata is present and its length matches mlen; otherwise
		// only the count goes out.
		if (mdata != null && mlen == mdata.length && mlen > 0) {
			buffer.put(mdata);
		}

		String attach = req.getAttach();
		// When the length is 0, only the zero prefix is written, and the decoder leaves attach
		// unset.
		int attachlen = StringUtils.getByteLength(attach);
		buffer.putInt(attachlen);
		if (attachlen > 0) {
			buffer.putString(attach, ce);
		}

		buffer.flip();

		out.write(buffer);

	}
}
