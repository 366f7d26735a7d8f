/*
 * Serializable value holder for one account change record: date, time, amount, balances before and
 * after, a record number and two int type codes. Amounts and balances are kept as strings exactly
 * as given. Nothing is parsed or checked; the class only stores and returns what its constructors
 * and setters receive.
 */
package com.velnezo.newversion.entity;

import java.io.Serializable;

/**
 * 账目明细Item
 */

public class AccountChangeItem implements Serializable{
	// 变更日期
	private String changeData;
	// 变更时间
	private String changeTime;
	// 变更类型
	private int changeType;
	// 变更额度/元
	private String changeFlowMoney;
	// 变更说明
	private String changeDetail;
	// 变更流水号
	private String changeFolwNumber;
	// 变更后的余额
	private String flowBalanceAfter;
	// 变更前的余额
	private String flowBalanceBefore;
	// 业务类型
	private int businessType;
	
	public String getChangeData() {
		return changeData;
	}

	/**
	 * The no-argument form leaves every String null and both int codes at 0, so callers must fill
	 * the fields through setters.
	 */
	public AccountChangeItem(){
		
	}
	
	/**
	 * The short form sets only the five display fields. changeFolwNumber and both balances stay
	 * null and businessType stays 0, so code that reads those fields must expect the defaults.
	 */
	public AccountChangeItem(String changeData, String changeTime, int changeType,
			String changeFlowMoney, String changeDetail) {
		super();
		this.changeData = changeData;
		this.changeTime = changeTime;
		this.changeType = changeType;
		this.changeFlowMoney = changeFlowMoney;
		this.changeDetail = changeDetail;
	}
	
	
	/**
	 * The full form sets all nine fields in the declared order. Several neighbouring parameters
	 * are Strings, so swapping two of them still compiles and only shows up as wrong data.
	 */
	public AccountChangeItem(String changeData, String changeTime, int changeType, String changeFlowMoney,
			String changeDetail, String changeFolwNumber, String flowBalanceAfter, String flowBalanceBefore,
			int businessType) {
		super();
		this.changeData = changeData;
		this.changeTime = changeTime;
		this.changeType = changeType;
		this.changeFlowMoney = changeFlowMoney;
		this.changeDetail = changeDetail;
		this.changeFolwNumber = changeFolwNumber;
		this.flowBalanceAfter = flowBalanceAfter;
		this.flowBalanceBefore = flowBalanceBefore;
		this.businessType = businessType;
	}

	public void setChangeData(String changeData) {
		this.changeData = changeData;
	}

	public String getChangeTime() {
		return changeTime;
	}

	public void setChangeTime(String changeTime) {
		this.changeTime = changeTime;
	}

	public int getChangeType() {
		return changeType;
	}

	public void setChangeType(int changeType) {
		this.changeType = changeType;
	}

	public String getChangeFlowMoney() {
		return changeFlowMoney;
	}

	public void setChangeFlowMoney(String changeFlowMoney) {
		this.changeFlowMoney = changeFlowMoney;
	}

	public String getChangeDetail() {
		return changeDetail;
	}

	public void setChangeDetail(String changeDetail) {
		this.changeDetail = changeDetail;
	}

	public String getChangeFolwNumber() {
		return changeFolwNumber;
	}

	public void setChangeFolwNumber(String changeFolwNumber) {
		this.changeFolwNumber = changeFolwNumber;
	}

	public String getFlowBalanceAfter() {
		return flowBalanceAfter;
	}

	public void setFlowBalanceAfter(String flowBalanceAfter) {
		this.flowBalanceAfter = flowBalanceAfter;
	}

	public String getFlowBalanceBefore() {
		return flowBalanceBefore;
	}

	public void setFlowBalanceBefore(String flowBalanceBefore) {
		this.flowBalanceBefore = flowBalanceBefore;
	}

	public int getBusinessType() {
		return businessType;
	}

	public void setBusinessType(int businessType) {
		this.businessType = businessType;
	}
		
}
