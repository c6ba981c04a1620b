/*
 * Writes result, then serverTime: the 8 bytes UserLogonRes.body() counts.
 */
package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.message.UserLogonRes;

import org.apache.mina.core.buffer.IoBuffer;

public class UserLogonRes_Encoder extends Base_Encoder<UserLogonRes> {

	@Override
	protected void body(IoBuffer buffer, UserLogonRes msg) throws Exception {
		buffer.putInt(msg.getResult());
		buffer.putInt(msg.getServerTime());
	}
}
