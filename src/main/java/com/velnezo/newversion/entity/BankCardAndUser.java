/*
 * Plain holder for one bound bank card row: holder name, bank name, card number string and a bank
 * key. Both card-list fragments fill it from server JSON through the setters.
 */
package com.velnezo.newversion.entity;

public class BankCardAndUser {

	private String userName;
	private String bankName;
	private String bankCardEndNumber; //银行卡号
	private String bankFlag;
	
	public BankCardAndUser() {
		super();
	}
	public BankCardAndUser(String userName, String bankName,
			String bankCardEndNumber, String bankFlag) {
		super();
		this.userName = userName;
		this.bankName = bankName;
		// Whatever card number string is passed in is stored unchanged; nothing here shortens or
		// masks it.
		this.bankCardEndNumber = bankCardEndNumber;
		this.bankFlag = bankFlag;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getBankCardEndNumber() {
		return bankCardEndNumber;
	}
	public void setBankCardEndNumber(String bankCardEndNumber) {
		this.bankCardEndNumber = bankCardEndNumber;
	}
	public String getBankFlag() {
		return bankFlag;
	}
	public void setBankFlag(String bankFlag) {
		this.bankFlag = bankFlag;
	}
	/**
	 * Prints every field, including the card number, and both fragments pass this text to
	 * LogUtil.e.
	 */
	@Override
	public String toString() {
		return "BankCardAndUser [userName=" + userName + ", bankName="
				+ bankName + ", bankCardEndNumber=" + bankCardEndNumber
				+ ", bankFlag=" + bankFlag + "]";
	}

}
