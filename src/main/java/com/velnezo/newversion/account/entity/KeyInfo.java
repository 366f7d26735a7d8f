package com.velnezo.newversion.account.entity;

import java.io.Serializable;

/**
 * Key information of the logged-in operator; the app reads none of its fields.
 */
public class KeyInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public KeyInfo() {
	}
}
