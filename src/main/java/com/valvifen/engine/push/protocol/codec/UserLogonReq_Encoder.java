/*
 * Writes UserLogonReq's three strings, then userrole. Reordering them here needs the same change
 * in the decoder and in body().
 */
package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.message.UserLogonReq;

import org.apache.mina.core.buffer.IoBuffer;

public class UserLogonReq_Encoder extends Base_Encoder<UserLogonReq> {

	@Override
	protected void body(IoBuffer buffer, UserLogonReq msg) throws Exception {
		putString(buffer, msg.getAccount());
		putString(buffer, msg.getEncpass());
		putString(buffer, msg.getVercode());
		buffer.putInt(msg.getUserrole());
	}
}
