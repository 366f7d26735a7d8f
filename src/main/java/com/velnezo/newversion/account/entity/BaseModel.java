package com.velnezo.newversion.account.entity;

import java.io.Serializable;

/**
 * Base of the account models.
 */
public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public BaseModel() {
	}
}
