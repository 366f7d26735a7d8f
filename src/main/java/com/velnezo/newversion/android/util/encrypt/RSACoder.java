package com.velnezo.newversion.android.util.encrypt;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 v1.5 padding. Keys travel as Base64 text (public key X.509, private key
 * PKCS#8). Data longer than one block is processed block by block, so any length works.
 */
public class RSACoder {

	private static final String KEY_ALGORITHM = "RSA";

	private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";

	private static final String PUBLIC_KEY = "RSAPublicKey";

	private static final String PRIVATE_KEY = "RSAPrivateKey";

	private static final int KEY_SIZE = 1024;

	// PKCS#1 v1.5 padding takes 11 bytes of each block.
	private static final int PADDING_SIZE = 11;

	/**
	 * A new key pair, under the keys read by getPublicKey and getPrivateKey.
	 */
	public static Map<String, Object> genKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
		generator.initialize(KEY_SIZE);
		KeyPair keyPair = generator.generateKeyPair();
		Map<String, Object> keyMap = new HashMap<String, Object>();
		keyMap.put(PUBLIC_KEY, keyPair.getPublic());
		keyMap.put(PRIVATE_KEY, keyPair.getPrivate());
		return keyMap;
	}

	public static String getPublicKey(Map<String, Object> keyMap) throws Exception {
		return Base64Coder.encode(((Key) keyMap.get(PUBLIC_KEY)).getEncoded());
	}

	public static String getPrivateKey(Map<String, Object> keyMap) throws Exception {
		return Base64Coder.encode(((Key) keyMap.get(PRIVATE_KEY)).getEncoded());
	}

	public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
		Key key = KeyFactory.getInstance(KEY_ALGORITHM)
				.generatePublic(new X509EncodedKeySpec(Base64Coder.decode(publicKey)));
		int blockSize = ((RSAKey) key).getModulus().bitLength() / 8;
		return doFinal(Cipher.ENCRYPT_MODE, key, data, blockSize - PADDING_SIZE);
	}

	public static byte[] decryptByPrivateKey(byte[] data, String privateKey) throws Exception {
		Key key = KeyFactory.getInstance(KEY_ALGORITHM)
				.generatePrivate(new PKCS8EncodedKeySpec(Base64Coder.decode(privateKey)));
		int blockSize = ((RSAKey) key).getModulus().bitLength() / 8;
		return doFinal(Cipher.DECRYPT_MODE, key, data, blockSize);
	}

	private static byte[] doFinal(int mode, Key key, byte[] data, int chunk) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(mode, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < data.length; offset += chunk) {
			out.write(cipher.doFinal(data, offset, Math.min(chunk, data.length - offset)));
		}
		return out.toByteArray();
	}
}
