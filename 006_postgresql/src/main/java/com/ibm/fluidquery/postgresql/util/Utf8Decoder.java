package com.ibm.fluidquery.postgresql.util;

import java.nio.charset.StandardCharsets;

/**
 * The UTF-8 decoder, used when the server and client agree on UTF8.
 */
public class Utf8Decoder extends Decoder {
	public Utf8Decoder() {
		super(StandardCharsets.UTF_8);
	}
}
