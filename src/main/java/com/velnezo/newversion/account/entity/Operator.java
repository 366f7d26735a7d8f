package com.velnezo.newversion.account.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

/**
 * Operator Object
 * 
 */
public class Operator extends BaseModel {

    /**
     * Changing this value stops previously serialized Operator instances from deserializing.
     * Fastjson takes JSON keys from the getter names, so renaming a getter renames its key.
     */
    private static final long serialVersionUID = 1949315762104947997L;

    /**
     * This is a primitive, so it is never null. An Operator that has not been given an id reads as
     * 0.
     */
    private long id;
    /*
     * login account(email)
     */
    private String agentAccount;

    private String operatorName;
    /**
     * login name
     */
    private String loginName;
    /**
     * login password
     */
    private String password;

    /**
     * account password
     */
    private String transactionPassword;

    /**
     * agent id
     */
    private long agentId;

    /**
     * login type, 0: password, 1: usbKey, 2: weChat, 3: fingerprint, 4:
     * velnezoPayOpenId
     */
    private int loginType;

    /**
     * status (sales list)
     */
    private int operatorStatus;

    /**
     * This is null until it is set. The getter's format writes it with second precision and no
     * time zone, so a reader must assume the same zone.
     */
    private Date createDate;

    private String weixinOpenId;

    private String otaPhoneNumber;

    /**
     * sex, 0: male, 1: female
     */
    private int sex;
    /**
     * identity card
     */
    private String identityCard;

    /**
     * phone number
     */
    private String contactPhoneNumber;
    /**
     * email
     */
    private String email;
    /**
     * remark
     */
    private String remark;
    /**
     * status that the operator adding transaction password;
     */
    private int transPasswordStatus;

    /**
     * 0: operator, 1:common user, -1: 客服账号
     */
    private int operatorType;

    /**
     * usb key:
     */
    private String usbKey;

    /**
     * weixin service number id
     */
    private String weixinSrcId;

    /**
     * whether speakSoundStatus
     */
    private int speakSoundStatus;

    /**
     * Weixin security and protection phone number to identify the staff.
     */
    private String securityPhoneNumber;

    /**
     * open id created by wallet
     */
    private String walletWeixinOpenId;

    /**
     * Weixin public account number of the merchant
     */
    private String weixinMerchantNumber;

    /**
     * agreement
     */
    private int agreement;

    /**
     * agent_name
     */
    private String agentName;
    /**
     * parent_sales_name
     */
    private String parentSalesName;
    /**
     * parentSalesId id
     */
    private long parentSalesId;
    /**
     * DepartmentName
     */
    private String departmentName;
    /**
     * DepartmentId
     */
    private long departmentId;

    /**
     * This is a plain int rather than a boolean, and it reads as 0 when never set. No value is
     * given a meaning in this class.
     */
    private int isMainAccount;
    /**
     * agent departmentType
     */
    private int agentBelonging;

    /**
     * 密码错误的次数
     */
    private int passwordErrorTimes;
    /**
     * 支付密码错误的次数
     */
    private int transPasswordErrorTimes;
    /**
     * 状态改变的备注
     */
    private String statusModifyRemark;

    /**
     * role : 1:负责人,2:财务,3:产品,4:商户管理 ;
     */
    private int operatorRole;

    /**
     * 用户密码 有效期
     */
    private Date passwordValidDateTime;

    /**
     * 交易密码 有效期
     */
    private Date transPasswordValidDateTime;

    /**
     * 商户下游充值密钥
     */
    private String downstreamKey;
    /**
     * 商户下游充值ip地址白名单
     */
    private String downstreamIp;
    /**
     * 商户下游充值开关状态
     */
    private int downstreamStatus;

    /**
     * Unset, this reads 0, which the field comment lists as password login. A fresh Operator
     * therefore looks like a password login.
     */
    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /**
     * The JSON key is derived from this getter name, not from where the field is declared.
     */
    public String getVelnezoPayWeixinOpenId() {
        return velnezoPayWeixinOpenId;
    }

    public void setVelnezoPayWeixinOpenId(String velnezoPayWeixinOpenId) {
        this.velnezoPayWeixinOpenId = velnezoPayWeixinOpenId;
    }

    /**
     * Field order has no effect on behaviour. The field is a plain String and stays null until
     * set.
     */
    private String velnezoPayWeixinOpenId;

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getParentSalesName() {
        return parentSalesName;
    }

    public void setParentSalesName(String parentSalesName) {
        this.parentSalesName = parentSalesName;
    }

    public long getParentSalesId() {
        return parentSalesId;
    }

    public void setParentSalesId(long parentSalesId) {
        this.parentSalesId = parentSalesId;
    }

    public void setDepartmentId(long departmentId) {
        this.departmentId = departmentId;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the agentAccount
     */
    public String getAgentAccount() {
        return agentAccount;
    }

    /**
     * @param agentAccount the agentAccount to set
     */
    public void setAgentAccount(String agentAccount) {
        this.agentAccount = agentAccount;
    }

    /**
     * @return the operatorName
     */
    public String getOperatorName() {
        return operatorName;
    }

    /**
     * @param operatorName the operatorName to set
     */
    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    /**
     * @return the loginName
     */
    public String getLoginName() {
        return loginName;
    }

    /**
     * @param loginName the loginName to set
     */
    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        // Returns the stored value unchanged. No hashing or checking happens in this class.
        return password;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return transactionPassword
     */
    public String getTransactionPassword() {
        return transactionPassword;
    }

    /**
     * @param transactionPassword the transactionPassword to set
     */
    public void setTransactionPassword(String transactionPassword) {
        this.transactionPassword = transactionPassword;
    }

    /**
     * @return the agentId
     */
    public long getAgentId() {
        return agentId;
    }

    /**
     * @param agentId the agentId to set
     */
    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    /**
     * @return the status
     */
    public int getOperatorStatus() {
        return operatorStatus;
    }

    /**
     * @param operatorStatus the status to set
     */
    public void setOperatorStatus(int operatorStatus) {
        this.operatorStatus = operatorStatus;
    }

    /**
     * @return the createDate
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    public Date getCreateDate() {
        return createDate;
    }

    /**
     * @param createDate the createDate to set
     */
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * @return the sex
     */
    public int getSex() {
        // Unset, this reads 0, which the field comment defines as male.
        return sex;
    }

    /**
     * @param sex the sex to set
     */
    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * @return the identityCard
     */
    public String getIdentityCard() {
        return identityCard;
    }

    /**
     * @param identityCard the identityCard to set
     */
    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    /**
     * @return the contactPhoneNumber
     */
    public String getContactPhoneNumber() {
        return contactPhoneNumber;
    }

    /**
     * @param contactPhoneNumber the contactPhoneNumber to set
     */
    public void setContactPhoneNumber(String contactPhoneNumber) {
        this.contactPhoneNumber = contactPhoneNumber;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return the remark
     */
    public String getRemark() {
        return remark;
    }

    /**
     * @param remark the remark to set
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * @return the departmentName
     */
    public String getDepartmentName() {
        return departmentName;
    }

    /**
     * @param departmentName the departmentName to set
     */
    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public int getTransPasswordStatus() {
        return transPasswordStatus;
    }

    public void setTransPasswordStatus(int transPasswordStatus) {
        this.transPasswordStatus = transPasswordStatus;
    }

    public int getOperatorType() {
        // Unset, this reads 0, meaning operator. The value -1 marks a separate account kind listed
        // in the field comment.
        return operatorType;
    }

    public void setOperatorType(int operatorType) {
        this.operatorType = operatorType;
    }

    public String getUsbKey() {
        return usbKey;
    }

    public void setUsbKey(String usbKey) {
        this.usbKey = usbKey;
    }

    public String getWeixinOpenId() {
        return weixinOpenId;
    }

    public void setWeixinOpenId(String weixinOpenId) {
        this.weixinOpenId = weixinOpenId;
    }

    /**
     * This is static, so it reports the class constant rather than any per-instance value.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public int getAgreement() {
        return agreement;
    }

    public void setAgreement(int agreement) {
        this.agreement = agreement;
    }

    public String getWeixinSrcId() {
        return weixinSrcId;
    }

    public void setWeixinSrcId(String weixinSrcId) {
        this.weixinSrcId = weixinSrcId;
    }

    public int getSpeakSoundStatus() {
        return speakSoundStatus;
    }

    public void setSpeakSoundStatus(int speakSoundStatus) {
        this.speakSoundStatus = speakSoundStatus;
    }

    public String getSecurityPhoneNumber() {
        return securityPhoneNumber;
    }

    public void setSecurityPhoneNumber(String securityPhoneNumber) {
        this.securityPhoneNumber = securityPhoneNumber;
    }

    public String getWalletWeixinOpenId() {
        return walletWeixinOpenId;
    }

    public void setWalletWeixinOpenId(String walletWeixinOpenId) {
        this.walletWeixinOpenId = walletWeixinOpenId;
    }

    public String getOtaPhoneNumber() {
        return otaPhoneNumber;
    }

    public void setOtaPhoneNumber(String otaPhoneNumber) {
        this.otaPhoneNumber = otaPhoneNumber;
    }

    public int getIsMainAccount() {
        return isMainAccount;
    }

    public void setIsMainAccount(int isMainAccount) {
        this.isMainAccount = isMainAccount;
    }

    public String getWeixinMerchantNumber() {
        return weixinMerchantNumber;
    }

    public void setWeixinMerchantNumber(String weixinMerchantNumber) {
        this.weixinMerchantNumber = weixinMerchantNumber;
    }

    public int getPasswordErrorTimes() {
        // This is only a stored counter. Nothing in this class increments it, resets it or
        // enforces a limit, so callers own those rules.
        return passwordErrorTimes;
    }

    public void setPasswordErrorTimes(int passwordErrorTimes) {
        this.passwordErrorTimes = passwordErrorTimes;
    }

    public int getTransPasswordErrorTimes() {
        // This is kept separately from passwordErrorTimes. Failures with the transaction password
        // do not touch the login password count, and the reverse also holds.
        return transPasswordErrorTimes;
    }

    public void setTransPasswordErrorTimes(int transPasswordErrorTimes) {
        this.transPasswordErrorTimes = transPasswordErrorTimes;
    }

    public String getStatusModifyRemark() {
        return statusModifyRemark;
    }

    public void setStatusModifyRemark(String statusModifyRemark) {
        this.statusModifyRemark = statusModifyRemark;
    }

    public int getOperatorRole() {
        return operatorRole;
    }

    public void setOperatorRole(int operatorRole) {
        this.operatorRole = operatorRole;
    }

    /**
     * @return the passwordValidDateTime
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    public Date getPasswordValidDateTime() {
        return passwordValidDateTime;
    }

    /**
     * @param passwordValidDateTime the passwordValidDateTime to set
     */
    public void setPasswordValidDateTime(Date passwordValidDateTime) {
        this.passwordValidDateTime = passwordValidDateTime;
    }

    /**
     * @return the transPasswordValidDateTime
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    public Date getTransPasswordValidDateTime() {
        return transPasswordValidDateTime;
    }

    /**
     * @param transPasswordValidDateTime the transPasswordValidDateTime to set
     */
    public void setTransPasswordValidDateTime(Date transPasswordValidDateTime) {
        this.transPasswordValidDateTime = transPasswordValidDateTime;
    }

    /**
     * @return the downstreamKey
     */
    public String getDownstreamKey() {
        return downstreamKey;
    }

    /**
     * @param downstreamKey to set
     */
    public void setDownstreamKey(String downstreamKey) {
        this.downstreamKey = downstreamKey;
    }

    /**
     * @return the downstreamIp
     */
    public String getDownstreamIp() {
        return downstreamIp;
    }

    /**
     * @param downstreamIp to set
     */
    public void setDownstreamIp(String downstreamIp) {
        this.downstreamIp = downstreamIp;
    }

    /**
     * @return the downstreamStatus
     */
    public int getDownstreamStatus() {
        // This is an int switch whose unset value is 0. No other values are defined in this class.
        return downstreamStatus;
    }

    /**
     * @param downstreamStatus to set
     */
    public void setDownstreamStatus(int downstreamStatus) {
        this.downstreamStatus = downstreamStatus;
    }

    private String identityCardAddress;

    public String getIdentityCardAddress() {
        return identityCardAddress;
    }

    public void setIdentityCardAddress(String identityCardAddress) {
        this.identityCardAddress = identityCardAddress;
    }

    /**
     * The field comment calls this the agent departmentType. It is unrelated to departmentId and
     * departmentName.
     */
    public int getAgentBelonging() {
        return agentBelonging;
    }

    public void setAgentBelonging(int agentBelonging) {
        this.agentBelonging = agentBelonging;
    }
}
