/*
 * Mutable pair of strings. Nothing here computes or checks sign against data, so callers must
 * build and verify the sign themselves.
 */
package com.velnezo.newversion.entity;

/**
 * The envelope inside the DES layer: Base64 data and the MD5 sign over it.
 */
public class EncryptDTO {

	private String data;

	private String sign;

	public EncryptDTO() {
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
