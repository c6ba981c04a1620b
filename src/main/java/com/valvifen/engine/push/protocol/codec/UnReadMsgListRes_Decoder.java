/*
 * Decodes frames with the pair 3, 6 into an UnReadMsgListRes. It reads the fromId string and an
 * int item count, then each item's fields in the encoder's order, adding each item to the
 * message's own list.
 */
package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.message.UnReadMsgListRes;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

public class UnReadMsgListRes_Decoder extends Base_Decoder {

	public UnReadMsgListRes_Decoder() {
		super(3, 6);
	}

	@Override
	public MessageDecoderResult decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		UnReadMsgListRes msg = header(in, new UnReadMsgListRes());
		msg.setFromId(getString(in));
		// A count of zero or less leaves the list empty.
		for (int n = in.getInt(); n > 0; n--) {
			UnReadMsgListRes.Item item = new UnReadMsgListRes.Item();
			item.fromId = getString(in);
			item.fromAvatar = getString(in);
			item.createTime = in.getInt();
			item.type = in.get();
			// getBytes throws BufferUnderflowException when the data prefix exceeds the bytes
			// left, so a bad length fails the decode before any array is made.
			item.msgData = getBytes(in);
			msg.getList().add(item);
		}
		out.write(msg);
		return MessageDecoderResult.OK;
	}
}
