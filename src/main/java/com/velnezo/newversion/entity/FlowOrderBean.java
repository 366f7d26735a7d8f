/*
 * Serializable value holder for one data flow order row, filled through setters after the
 * no-argument constructor. It adds product, province and city to the fields of a fare order, and
 * drops the order number. Unset strings read null and unset ints read 0, which lies outside the
 * listed ranges for type and status.
 */
package com.velnezo.newversion.entity;

import java.io.Serializable;

/**
 * One data flow order of the order lists.
 */
public class FlowOrderBean implements Serializable {

	/**
	 * Kept fixed so that instances serialized earlier still deserialize while the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String data; // date, yyyy-MM-dd
	private String time; // time, HH:mm:ss
	private int type; // carrier: 1 telecom, 2 cmcc, 3 unicom
	private String money;
	private String brokerage;
	private int state; // payment type
	private String serialNumber;
	/**
	 * Only setters exist for agentAccount and operatorAccount, and toString leaves them out, so
	 * these two values cannot be read back through this class.
	 */
	private String agentAccount;
	private String operatorAccount;
	private String customerNumber;
	private String productName;
	private String calls; // area of the number
	private int status; // 1..7, 充值处理中 .. 冲销成功
	/**
	 * Province and city are write-only here and show up only in toString.
	 */
	private String provinceName;
	private String cityName;

	public FlowOrderBean() {
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getBrokerage() {
		return brokerage;
	}

	public void setBrokerage(String brokerage) {
		this.brokerage = brokerage;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setAgentAccount(String agentAccount) {
		this.agentAccount = agentAccount;
	}

	public void setOperatorAccount(String operatorAccount) {
		this.operatorAccount = operatorAccount;
	}

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getCalls() {
		return calls;
	}

	public void setCalls(String calls) {
		this.calls = calls;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	@Override
	public String toString() {
		// Date and time are joined by a space, and nulls print as "null", e.g.
		// "FlowOrderBean[2024-03-05 10:00:00, type=1, money=null, ...]"; the string is meant for
		// logs, not for parsing.
		return "FlowOrderBean[" + data + " " + time + ", type=" + type + ", money=" + money + ", brokerage="
				+ brokerage + ", state=" + state + ", serialNumber=" + serialNumber + ", customerNumber="
				+ customerNumber + ", calls=" + calls + ", productName=" + productName + ", status=" + status
				+ ", province=" + provinceName + ", city=" + cityName + "]";
	}
}
