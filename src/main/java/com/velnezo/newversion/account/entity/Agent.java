package com.velnezo.newversion.account.entity;

import java.io.Serializable;

/**
 * The agent of the logged-in operator; the app reads none of its fields.
 */
public class Agent implements Serializable {

	private static final long serialVersionUID = 1L;

	public Agent() {
	}
}
