/*
 * Base for every push decoder. A frame is a 12-byte header (an int total length, then shorts sid,
 * cid, ver and seq) followed by the body, and the total length includes the header. decodable lets
 * the demuxer pick the subclass whose sid and cid match and whose frame is complete. The
 * subclass's decode then reads from the frame start: it calls header() and reads its body fields
 * with getString, getBytes or plain gets, in the order its encoder wrote them. The helpers keep no
 * state, so one instance serves any number of frames.
 */
package com.valvifen.engine.push.protocol.codec;

import java.nio.BufferUnderflowException;
import java.nio.charset.CharacterCodingException;

import com.valvifen.engine.push.PushConfig;
import com.valvifen.engine.push.message.Header;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

/**
 * decodable checks sid, cid, ver 1 and that the whole frame has arrived; decode re-reads the header
 * and reads the body.
 */
public abstract class Base_Decoder implements PushConfig, MessageDecoder {

	// int len plus four shorts.
	private static final int baselen = 12;

	/**
	 * Stored as shorts so they compare directly with the shorts read from the frame.
	 */
	private final short sid;
	private final short cid;

	protected Base_Decoder(int sid, int cid) {
		this.sid = (short) sid;
		this.cid = (short) cid;
	}

	@Override
	public MessageDecoderResult decodable(IoSession session, IoBuffer in) {
		if (in.remaining() < baselen) {
			return MessageDecoderResult.NEED_DATA;
		}
		// Total frame length including these 12 bytes, as Base_Encoder writes it.
		int len = in.getInt();
		// NOT_OK lets the demuxer try another decoder.
		if (in.getShort() != sid || in.getShort() != cid || in.getShort() != 1) {
			return MessageDecoderResult.NOT_OK;
		}
		// Skips seq; only the body length is left to check.
		in.getShort();
		// Waits until every body byte counted by len has arrived. Example: len 20 needs 8 more
		// bytes, so 5 remaining gives NEED_DATA and 8 gives OK. A len below 12 makes the count
		// negative, so such a frame is OK as soon as its header is in.
		return in.remaining() < (len - baselen) ? MessageDecoderResult.NEED_DATA : MessageDecoderResult.OK;
	}

	/**
	 * Fills the given message from the header fields in Base_Encoder's write order and returns it,
	 * so a subclass can create and fill a message in one expression. It reads the length again, so
	 * the buffer must be at the frame start.
	 */
	protected static <T extends Header> T header(IoBuffer in, T msg) {
		msg.setLen(in.getInt());
		msg.setSid(in.getShort());
		msg.setCid(in.getShort());
		msg.setVer(in.getShort());
		msg.setSeq(in.getShort());
		return msg;
	}

	// A length of zero or less leaves the field null, as in MessageReq_Decoder.
	protected static String getString(IoBuffer in) throws CharacterCodingException {
		int len = in.getInt();
		return len > 0 ? in.getString(len, cd) : null;
	}

	protected static byte[] getBytes(IoBuffer in) {
		int len = in.getInt();
		// Zero or negative gives null, so an empty array written by putBytes comes back as null.
		if (len <= 0) {
			return null;
		}
		// Checked before allocating, so a bogus length cannot size the array.
		if (len > in.remaining()) {
			throw new BufferUnderflowException();
		}
		byte[] data = new byte[len];
		in.get(data);
		return data;
	}

	/**
	 * Nothing is buffered between decode calls, so there is nothing to flush when the session
	 * ends.
	 */
	@Override
	public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {
	}
}
