package com.velnezo.newversion.android.util.encrypt;

import com.velnezo.newversion.app.util.HexUtil;

import java.security.MessageDigest;

/**
 * MD5 of the UTF-8 bytes of a text, as 32 lower-case hex characters.
 */
public class MD5Coder {

	public static String md5(String data) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		return HexUtil.byteToHexString(digest.digest(data.getBytes("UTF-8")));
	}
}
