package com.velnezo.newversion.android.util.encrypt;

import java.util.Base64;

/**
 * Standard Base64 on one line (no line breaks), so that a sign computed over the text holds.
 */
public class Base64Coder {

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		return Base64.getDecoder().decode(data);
	}
}
