package com.velnezo.newversion.account.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * One deposit of the deposit records.
 */
public class Deposit implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bankingData; // date part of createTime, yyyy-MM-dd
	private String bankingTime; // time part of createTime, HH:mm:ss
	private long channelId; // 1 线下存款 .. 11 全民付
	private double serviceCharge;
	private String money; // amount with two decimals
	private int status; // 1 存款成功, 0 处理中, -1 存款失败, -2 人工取消存款单
	private String depositFlowNo;
	private int checkResult;
	private String remark;
	private String operatorName;
	private String bankAccountNo;
	private String bankName;
	private String bankAccountName;
	private String toBankAccountNo;
	private Date createTime;

	public Deposit() {
	}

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

	public long getChannelId() {
		return channelId;
	}

	public void setChannelId(long channelId) {
		this.channelId = channelId;
	}

	public double getServiceCharge() {
		return serviceCharge;
	}

	public void setServiceCharge(double serviceCharge) {
		this.serviceCharge = serviceCharge;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDepositFlowNo() {
		return depositFlowNo;
	}

	public void setDepositFlowNo(String depositFlowNo) {
		this.depositFlowNo = depositFlowNo;
	}

	public void setCheckResult(int checkResult) {
		this.checkResult = checkResult;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public void setBankAccountNo(String bankAccountNo) {
		this.bankAccountNo = bankAccountNo;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setBankAccountName(String bankAccountName) {
		this.bankAccountName = bankAccountName;
	}

	public void setToBankAccountNo(String toBankAccountNo) {
		this.toBankAccountNo = toBankAccountNo;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
