/*
 * Wraps each encoder and decoder that the demuxing superclass hands out in an adapter that holds
 * the PushConfig class monitor for the whole call. The lock is one class-wide monitor, so every
 * session's encode and decode in the process wait on each other. A decode call that emits several
 * messages holds the lock until all of them are out. The adapters only delegate, so the superclass
 * still picks the per-message encoder or decoder.
 */
package com.valvifen.engine.push.protocol;

import com.valvifen.engine.push.PushConfig;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderAdapter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;

/**
 * The demuxing codec of one side of the connection. Encoding and decoding run one at a time in the
 * process, since every codec shares PushConfig's charset coders.
 */
public class PushCodecFactory extends DemuxingProtocolCodecFactory {

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		final ProtocolEncoder encoder = super.getEncoder(session);
		return new ProtocolEncoderAdapter() {
			@Override
			public void encode(IoSession s, Object message, ProtocolEncoderOutput out) throws Exception {
				// The monitor is taken around the delegate call only, so it is released even if
				// encoding throws.
				synchronized (PushConfig.class) {
					encoder.encode(s, message, out);
				}
			}
		};
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		final ProtocolDecoder decoder = super.getDecoder(session);
		return new ProtocolDecoderAdapter() {
			@Override
			public void decode(IoSession s, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
				synchronized (PushConfig.class) {
					decoder.decode(s, in, out);
				}
			}

			@Override
			public void dispose(IoSession s) throws Exception {
				// Forwarded outside the lock, so the inner decoder still sees the session end;
				// only decode is serialized.
				decoder.dispose(s);
			}
		};
	}
}
