/*
 * Decodes frames with the pair 1, 2 into a UserLogonRes, reading result then serverTime as ints.
 */
package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.message.UserLogonRes;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

public class UserLogonRes_Decoder extends Base_Decoder {

	public UserLogonRes_Decoder() {
		super(1, 2);
	}

	@Override
	public MessageDecoderResult decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		UserLogonRes msg = header(in, new UserLogonRes());
		// Result is read first, matching UserLogonRes_Encoder's order.
		msg.setResult(in.getInt());
		msg.setServerTime(in.getInt());
		out.write(msg);
		return MessageDecoderResult.OK;
	}
}
