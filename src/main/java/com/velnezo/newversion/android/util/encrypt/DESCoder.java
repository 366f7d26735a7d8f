package com.velnezo.newversion.android.util.encrypt;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Single DES in ECB mode with PKCS#5 padding, keyed by 8 bytes.
 */
public class DESCoder {

	private static final String KEY_ALGORITHM = "DES";

	private static final String CIPHER_ALGORITHM = "DES/ECB/PKCS5Padding";

	/**
	 * A new random 8-byte key.
	 */
	public static byte[] initkey() throws Exception {
		KeyGenerator generator = KeyGenerator.getInstance(KEY_ALGORITHM);
		generator.init(56);
		return generator.generateKey().getEncoded();
	}

	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, toKey(key));
		return cipher.doFinal(data);
	}

	public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, toKey(key));
		return cipher.doFinal(data);
	}

	private static SecretKey toKey(byte[] key) throws Exception {
		return SecretKeyFactory.getInstance(KEY_ALGORITHM).generateSecret(new DESKeySpec(key));
	}
}
