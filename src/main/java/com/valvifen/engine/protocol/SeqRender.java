/*
 * Numbers the messages that Header creates.
 */
package com.valvifen.engine.protocol;

import java.util.concurrent.atomic.AtomicInteger;

public class SeqRender {

	// Starts from the clock's seconds so that numbers of an earlier run are not handed out again.
	private static final AtomicInteger seq = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

	public static int message_rend() {
		// The mask clears the sign bit, so after MAX_VALUE the next number is 0 rather than
		// negative.
		return seq.incrementAndGet() & Integer.MAX_VALUE;
	}
}
