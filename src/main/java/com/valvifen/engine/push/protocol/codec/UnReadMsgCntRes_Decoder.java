/*
 * Decodes frames with the pair 3, 5 into an UnReadMsgCntRes, reading the one int count after the
 * header and emitting the message.
 */
package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.message.UnReadMsgCntRes;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

public class UnReadMsgCntRes_Decoder extends Base_Decoder {

	public UnReadMsgCntRes_Decoder() {
		super(3, 5);
	}

	@Override
	public MessageDecoderResult decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		UnReadMsgCntRes msg = header(in, new UnReadMsgCntRes());
		msg.setCount(in.getInt());
		out.write(msg);
		return MessageDecoderResult.OK;
	}
}
