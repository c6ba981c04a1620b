/*
 * Decodes frames with the pair 3, 3 into a ReadedReq: the header, then one fromId string. It emits
 * the message and reports OK.
 */
package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.message.ReadedReq;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

public class ReadedReq_Decoder extends Base_Decoder {

	public ReadedReq_Decoder() {
		super(3, 3);
	}

	@Override
	public MessageDecoderResult decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		ReadedReq msg = header(in, new ReadedReq());
		// A prefix of zero or less leaves fromId null.
		msg.setFromId(getString(in));
		out.write(msg);
		return MessageDecoderResult.OK;
	}
}
