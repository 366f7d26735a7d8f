package com.velnezo.newversion.account.entity;

import java.io.Serializable;

/**
 * UserInfo
 * 
 */
public class UserInfo implements Serializable {

    /**
     * Changing this value stops previously serialized UserInfo instances from deserializing.
     */
    private static final long serialVersionUID = -5026215789704786818L;

    /**
     * This field is public and also has accessors. Direct writes bypass setLoginTime, so both
     * paths change the same value.
     */
    public long loginTime;

    /**
     * Java serialization of UserInfo also writes the referenced Operator, Agent, KeyInfo and
     * ClientInfo. Each of these must be Serializable or null.
     */
    private Operator operator;

    private Agent agent;

    private KeyInfo keyInfo;

    private ClientInfo clientInfo;

    private String smsCode;

    private long lastSendSmsTime;

    /**
     * This defaults to false, so a newly created UserInfo counts as not having validated an SMS
     * code.
     */
    public boolean validatedSmsCode;

    /**
     * This starts at 0. It is not reset when smsCode changes, so callers must reset it themselves.
     */
    public int validateSmsCodeTimes;

    /**
     * This is a plain counter next to the two request timestamps. Its windowing logic is not kept
     * in this class.
     */
    private int requestTimes;

    private long lastRequestTimeNode;

    private long lastRequestTime;

    public Agent getAgent() {
        return agent;
    }

    public void setAgent(Agent agent) {
        this.agent = agent;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public KeyInfo getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(KeyInfo keyInfo) {
        this.keyInfo = keyInfo;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * @return the smsCode
     */
    public String getSmsCode() {
        return smsCode;
    }

    /**
     * @param smsCode the smsCode to set
     */
    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    /**
     * @return the loginTime
     */
    public long getLoginTime() {
        return loginTime;
    }

    /**
     * @param loginTime the loginTime to set
     */
    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    /**
     * @return the lastSendSmsTime
     */
    public long getLastSendSmsTime() {
        return lastSendSmsTime;
    }

    /**
     * @param lastSendSmsTime the lastSendSmsTime to set
     */
    public void setLastSendSmsTime(long lastSendSmsTime) {
        this.lastSendSmsTime = lastSendSmsTime;
    }

    /**
     * @return the lastRequestTimeNode
     */
    public long getLastRequestTimeNode() {
        return lastRequestTimeNode;
    }

    /**
     * @param lastRequestTimeNode the lastRequestTimeNode to set
     */
    public void setLastRequestTimeNode(long lastRequestTimeNode) {
        this.lastRequestTimeNode = lastRequestTimeNode;
    }

    /**
     * @return the requestTimes
     */
    public int getRequestTimes() {
        return requestTimes;
    }

    /**
     * @param requestTimes the requestTimes to set
     */
    public void setRequestTimes(int requestTimes) {
        this.requestTimes = requestTimes;
    }

    /**
     * @return the validatedSmsCode
     */
    public boolean getValidatedSmsCode() {
        return validatedSmsCode;
    }

    /**
     * @param validatedSmsCode the validatedSmsCode to set
     */
    public void setValidatedSmsCode(boolean validatedSmsCode) {
        this.validatedSmsCode = validatedSmsCode;
    }

    /**
     * @return the lastRequestTime
     */
    public long getLastRequestTime() {
        return lastRequestTime;
    }

    /**
     * @param lastRequestTime the lastRequestTime to set
     */
    public void setLastRequestTime(long lastRequestTime) {
        this.lastRequestTime = lastRequestTime;
    }

    /**
     * @return the validateSmsCodeTimes
     */
    public int getValidateSmsCodeTimes() {
        return validateSmsCodeTimes;
    }

    /**
     * @param validateSmsCodeTimes the validateSmsCodeTimes to set
     */
    public void setValidateSmsCodeTimes(int validateSmsCodeTimes) {
        this.validateSmsCodeTimes = validateSmsCodeTimes;
    }

}
