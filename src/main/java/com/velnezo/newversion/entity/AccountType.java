/*
 * Serializable triple of payment type, collected money and commission, all kept as text. Every
 * value is set once in the constructor and has no setter, so an instance never changes after it is
 * built; null values are stored as given.
 */
package com.velnezo.newversion.entity;

import java.io.Serializable;

/**
 * One payment type with its collected money and commission.
 */
public class AccountType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;

	private String collectionMoney;

	private String commission;

	public AccountType(String type, String collectionMoney, String commission) {
		this.type = type;
		this.collectionMoney = collectionMoney;
		this.commission = commission;
	}

	public String getType() {
		return type;
	}

	public String getCollectionMoney() {
		return collectionMoney;
	}

	public String getCommission() {
		return commission;
	}
}
