/*
 * Serializable holder for one transfer record. It keeps the date and time, the amount and service
 * charge as strings, and int codes for type, state and check result. It also holds a record
 * number, a remark, the counterpart account, the operator and an agent account. It only stores
 * values and does no conversion or validation.
 */
package com.velnezo.newversion.entity;

import java.io.Serializable;

/**
 * Only the implicit no-argument constructor exists, so String fields start as null and the int
 * codes start at 0.
 */
public class BankingItem implements Serializable{
	// 变更日期
	private String bankingData;
	// 变更时间
	private String bankingTime;
	// 变更类型
	private int bankingType;
	// 手续费
	private String bankingServiceCharge;
	// 金额
	private String bankingMoney;
	// 变更状态
	private int bankingState;
	// 变更流水号
	private String bankingFolwNumber;
	// 备注
	private String bankingRemark;
	// 对方账户
	private String toBankAccountNo;
	// 划转状态
	private int bankingCheckResult;
	// 操作员
	private String operatorName;
	private String agentAccount;//代理账户
	
	public String getBankingData() {
		return bankingData;
	}
	public void setBankingData(String bankingData) {
		this.bankingData = bankingData;
	}
	public String getBankingTime() {
		return bankingTime;
	}
	public void setBankingTime(String bankingTime) {
		this.bankingTime = bankingTime;
	}
	public int getBankingType() {
		return bankingType;
	}
	public void setBankingType(int bankingType) {
		this.bankingType = bankingType;
	}
	public String getBankingServiceCharge() {
		return bankingServiceCharge;
	}
	public void setBankingServiceCharge(String bankingServiceCharge) {
		this.bankingServiceCharge = bankingServiceCharge;
	}
	/**
	 * The money value stays text. Callers that total or compare amounts must parse it, and a null
	 * or empty string is returned as it is.
	 */
	public String getBankingMoney() {
		return bankingMoney;
	}
	public void setBankingMoney(String bankingMoney) {
		this.bankingMoney = bankingMoney;
	}
	public int getBankingState() {
		return bankingState;
	}
	public void setBankingState(int bankingState) {
		this.bankingState = bankingState;
	}
	public String getBankingFolwNumber() {
		return bankingFolwNumber;
	}
	public void setBankingFolwNumber(String bankingFolwNumber) {
		this.bankingFolwNumber = bankingFolwNumber;
	}
	/**
	 * bankingCheckResult is separate from bankingState, and both are raw ints passed through
	 * unchanged.
	 */
	public int getBankingCheckResult() {
		return bankingCheckResult;
	}
	public void setBankingCheckResult(int bankingCheckResult) {
		this.bankingCheckResult = bankingCheckResult;
	}
	public String getBankingRemark() {
		return bankingRemark;
	}
	public void setBankingRemark(String bankingRemark) {
		this.bankingRemark = bankingRemark;
	}
	public String getAgentAccount() {
		return agentAccount;
	}
	public void setAgentAccount(String agentAccount) {
		this.agentAccount = agentAccount;
	}
	public String getOperatorName() {
		return operatorName;
	}
	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}
	
	
	
}
