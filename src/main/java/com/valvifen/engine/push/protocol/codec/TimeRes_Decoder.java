/*
 * Decodes frames with the pair 7, 2 into a TimeRes: the header, then one int server time, in
 * TimeRes_Encoder's layout.
 */
package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.message.TimeRes;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

public class TimeRes_Decoder extends Base_Decoder {

	public TimeRes_Decoder() {
		super(7, 2);
	}

	@Override
	public MessageDecoderResult decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		TimeRes msg = header(in, new TimeRes());
		msg.setServerTime(in.getInt());
		out.write(msg);
		return MessageDecoderResult.OK;
	}
}
