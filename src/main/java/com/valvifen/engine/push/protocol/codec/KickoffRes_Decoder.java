/*
 * Matches and parses a header-only frame type for a MINA demuxing decoder. decodable accepts only
 * sid 1, cid 7, ver 1, and reports NEED_DATA until the declared length is buffered. decode
 * re-reads the 12 header bytes from the frame start into a KickoffRes.
 */
package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.PushConfig;
import com.valvifen.engine.push.message.KickoffRes;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KickoffRes_Decoder implements PushConfig, MessageDecoder {

	private static final Logger logger = LoggerFactory.getLogger(KickoffRes_Decoder.class);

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
				// Any other header values give NOT_OK so the demuxer can try a different decoder.
				if ((sid != 1) || (cid != 7) || (ver != 1)) {
					result = MessageDecoderResult.NOT_OK;
					break;
				}

				logger.info("cid=" + cid + ",seq=" + seq);

				// With len 12 nothing more is needed; with len 14 two more bytes must be present.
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

		KickoffRes res = new KickoffRes();
		do {
			// Only the 12 header bytes are read.
			res.setLen(in.getInt());
			res.setSid(in.getShort());
			res.setCid(in.getShort());
			res.setVer(in.getShort());
			res.setSeq(in.getShort());
		} while (false);

		out.write(res);

		return MessageDecoderResult.OK;
	}

	/**
	 * Consumes and logs the remaining bytes, then sets position to 0.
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
