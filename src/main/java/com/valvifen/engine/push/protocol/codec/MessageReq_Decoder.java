/*
 * Identifies and parses a variable-length frame type for a MINA demuxing decoder. decodable checks
 * the 12-byte header for sid 3, cid 1, ver 1 and waits for the declared length. decode re-reads
 * from the frame start: header, seqNo, then length-prefixed fromId and toId strings, createTime, a
 * type byte, the message bytes and an attach string, all into a MessageReq.
 */
package com.valvifen.engine.push.protocol.codec;

import cc.zuv.IERRCode;

import java.nio.BufferUnderflowException;

import com.valvifen.engine.push.PushConfig;
import com.valvifen.engine.push.message.MessageReq;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageReq_Decoder implements IERRCode, PushConfig, MessageDecoder {

	private static final Logger logger = LoggerFactory.getLogger(MessageReq_Decoder.class);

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
				if ((sid != 3) || (cid != 1) || (ver != 1)) {
					result = MessageDecoderResult.NOT_OK;
					break;
				}

				logger.info("cid=" + cid + ",seq=" + seq);

				// Completeness depends only on the header's len. The body fields inside are not
				// checked here, so decode's own reads can still underflow.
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

		MessageReq req = new MessageReq();

		do {
			req.setLen(in.getInt());
			req.setSid(in.getShort());
			req.setCid(in.getShort());
			req.setVer(in.getShort());
			req.setSeq(in.getShort());
			req.setSeqNo(in.getInt());
			// Each string has an int byte count in front. Zero or negative leaves the field unset,
			// and cd is the CharsetDecoder used for every string.
			int fidlen = in.getInt();
			if (fidlen > 0) {
				req.setFromId(in.getString(fidlen, cd));
			}
			int tidlen = in.getInt();
			if (tidlen > 0) {
				req.setToId(in.getString(tidlen, cd));
			}
			req.setCreateTime(in.getInt());
			// A single byte with no length prefix.
			req.setType(in.get());
			int mlen = in.getInt();
			if (mlen > 0) {
				// Checked before allocating, so a bad length cannot create a huge array. The
				// exception propagates out of decode.
				if (mlen > in.remaining()) {
					throw new BufferUnderflowException();
				}
				byte[] mdata = new byte[mlen];
				in.get(mdata);
				req.setMsgData(mdata);
			}

			// Last field; decode leaves any later bytes unread.
			int attachlen = in.getInt();
			if (attachlen > 0) {
				req.setAttach(in.getString(attachlen, cd));
			}

		} while (false);

		out.write(req);

		return MessageDecoderResult.OK;
	}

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
