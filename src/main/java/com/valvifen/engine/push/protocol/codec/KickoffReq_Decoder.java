/*
 * Recognizes and decodes one frame type under a MINA demuxing decoder. decodable checks the
 * 12-byte header for sid 1, cid 7, ver 1, and checks that the declared length has fully arrived.
 * decode re-reads the header from the start, adds the two body ints, and emits a KickoffReq.
 */
package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.PushConfig;
import com.valvifen.engine.push.message.KickoffReq;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KickoffReq_Decoder implements PushConfig, MessageDecoder {

	private static final Logger logger = LoggerFactory.getLogger(KickoffReq_Decoder.class);

	@Override
	public MessageDecoderResult decodable(IoSession session, IoBuffer in) {

		MessageDecoderResult result;
		final int baselen = 12;

		if (in.remaining() < baselen) {
			result = MessageDecoderResult.NEED_DATA;
		} else {
			// header: len, sid, cid, ver, seq
			int len = in.getInt();
			short sid = in.getShort();
			short cid = in.getShort();
			short ver = in.getShort();
			short seq = in.getShort();
			do {
				// A header with any other sid, cid or ver returns NOT_OK, so another decoder gets
				// the frame.
				if ((sid != 1) || (cid != 7) || (ver != 1)) {
					result = MessageDecoderResult.NOT_OK;
					break;
				}

				logger.info("cid=" + cid + ",seq=" + seq);

				// Only the declared length is checked: len 20 needs eight bytes after the header,
				// and those are exactly what decode reads next.
				if (in.remaining() < (len - baselen)) {
					result = MessageDecoderResult.NEED_DATA;
				} else {
					result = MessageDecoderResult.OK;
				}
			} while (false);
		}
		return result;

	}

	@Override
	public MessageDecoderResult decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {

		KickoffReq req = new KickoffReq();
		do {
			req.setLen(in.getInt());
			req.setSid(in.getShort());
			req.setCid(in.getShort());
			req.setVer(in.getShort());
			req.setSeq(in.getShort());
			// The body is userId then reason, so decode consumes 20 bytes in all.
			req.setUserId(in.getInt());
			req.setReason(in.getInt());
		} while (false);

		out.write(req);

		return MessageDecoderResult.OK;
	}

	/**
	 * Logs every remaining byte and consumes it, then jumps to position 0.
	 */
	public void dump(IoBuffer in) {
		StringBuffer sb = new StringBuffer();
		while (in.hasRemaining()) {
			byte b = in.get();
			sb.append(b).append(",");
		}
		logger.info("Dump : " + sb.toString());
		in.position(0);
	}

	@Override
	public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {

	}
}
