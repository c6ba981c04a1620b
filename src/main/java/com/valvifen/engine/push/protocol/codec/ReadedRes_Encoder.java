package com.valvifen.engine.push.protocol.codec;

import com.valvifen.engine.push.message.ReadedRes;

// Header only.
public class ReadedRes_Encoder extends Base_Encoder<ReadedRes> {
}
