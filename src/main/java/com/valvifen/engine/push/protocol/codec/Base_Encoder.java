/*
 * Base for every push encoder. encode asks the message for its total length, allocates a buffer of
 * exactly that size, writes the 12-byte header, lets the subclass's body() append the fields, and
 * sends the flipped buffer. A subclass overrides only body() and writes fields in the order its
 * decoder reads them; header-only messages keep the empty default. putString and putBytes write
 * the int-prefixed forms that Base_Decoder's getString and getBytes read back.
 */
package com.valvifen.engine.push.protocol.codec;

import java.nio.charset.CharacterCodingException;

import cc.zuv.lang.StringUtils;

import com.valvifen.engine.push.PushConfig;
import com.valvifen.engine.push.message.Header;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

/**
 * Writes a message's header, then the body that body() writes.
 */
public class Base_Encoder<T extends Header> implements PushConfig, MessageEncoder<T> {

	@Override
	public void encode(IoSession session, T msg, ProtocolEncoderOutput out) throws Exception {

		// This number is both the allocation size and the len sent first, so it must count header
		// and body exactly. The peer's decodable waits for len minus 12 body bytes.
		int capacity = msg.capacity().getLen();

		// Auto-expand is off: capacity() must count every byte body() puts.
		IoBuffer buffer = IoBuffer.allocate(capacity).setAutoExpand(false);

		buffer.putInt(capacity);

		buffer.putShort(msg.getSid());
		buffer.putShort(msg.getCid());

		buffer.putShort(msg.getVer());
		buffer.putShort(msg.getSeq());

		body(buffer, msg);

		// Sets the limit to what was written, so only the frame goes out.
		buffer.flip();

		out.write(buffer);
	}

	/**
	 * Writes nothing by default, leaving a header-only frame.
	 */
	protected void body(IoBuffer buffer, T msg) throws Exception {
	}

	// The prefix must equal the bytes putString writes, as in MessageReq_Encoder.
	protected static void putString(IoBuffer buffer, String s) throws CharacterCodingException {
		int len = StringUtils.getByteLength(s);
		buffer.putInt(len);
		// A zero length writes only the prefix, which getString reads back as null.
		if (len > 0) {
			buffer.putString(s, ce);
		}
	}

	protected static void putBytes(IoBuffer buffer, byte[] data) {
		// Null and an empty array both write the prefix 0 and no data.
		buffer.putInt(data == null ? 0 : data.length);
		if (data != null) {
			buffer.put(data);
		}
	}
}
