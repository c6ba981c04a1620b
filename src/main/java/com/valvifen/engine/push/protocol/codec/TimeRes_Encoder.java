/*
 * Writes TimeRes's server time as one int, the 4 bytes TimeRes.body() counts.
 */
package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.message.TimeRes;

import org.apache.mina.core.buffer.IoBuffer;

public class TimeRes_Encoder extends Base_Encoder<TimeRes> {

	@Override
	protected void body(IoBuffer buffer, TimeRes msg) throws Exception {
		buffer.putInt(msg.getServerTime());
	}
}
