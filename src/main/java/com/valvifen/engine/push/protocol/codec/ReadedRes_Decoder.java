/*
 * Decodes the header-only frame with the pair 3, 4 into a ReadedRes. There is no body to read, so
 * it emits the message as soon as the header is read.
 */
package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.message.ReadedRes;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

public class ReadedRes_Decoder extends Base_Decoder {

	public ReadedRes_Decoder() {
		super(3, 4);
	}

	@Override
	public MessageDecoderResult decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		ReadedRes msg = header(in, new ReadedRes());
		out.write(msg);
		return MessageDecoderResult.OK;
	}
}
