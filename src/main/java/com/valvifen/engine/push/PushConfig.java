/*
 * Interface fields are implicitly static and final, so each coder is built once and every
 * implementing codec shares that instance.
 */
package com.valvifen.engine.push;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * Implemented by every codec: the UTF-8 coders that IoBuffer.putString and getString use. They are shared
 * and not thread-safe, so PushCodecFactory runs the codecs one at a time.
 */
public interface PushConfig {

	CharsetEncoder ce = Charset.forName("UTF-8").newEncoder();

	CharsetDecoder cd = Charset.forName("UTF-8").newDecoder();
}
