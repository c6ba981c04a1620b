/*
 * Decodes frames with the pair 1, 1 into a UserLogonReq: three strings (account, encpass,
 * vercode), then the int userrole.
 */
package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.message.UserLogonReq;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

public class UserLogonReq_Decoder extends Base_Decoder {

	public UserLogonReq_Decoder() {
		super(1, 1);
	}

	@Override
	public MessageDecoderResult decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		UserLogonReq msg = header(in, new UserLogonReq());
		// Each string whose prefix is zero or less becomes null.
		msg.setAccount(getString(in));
		msg.setEncpass(getString(in));
		msg.setVercode(getString(in));
		msg.setUserrole(in.getInt());
		out.write(msg);
		return MessageDecoderResult.OK;
	}
}
