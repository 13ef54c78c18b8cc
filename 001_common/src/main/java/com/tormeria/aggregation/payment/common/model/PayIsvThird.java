/*
 * Carries the settings for one account on a third-party platform: its type, name, organisation
 * code, app id, private and public key strings, SFTP login and batch notification address. It is a
 * plain mutable bean whose fields are set and read only through the accessors, without validation.
 * equals, hashCode and toString each read the nine declared fields in the same order. None of them
 * includes state inherited from BaseEntity.
 */
package com.tormeria.aggregation.payment.common.model;

public class PayIsvThird  extends BaseEntity {
    /**
     * 第三方平台类型
     */
    private String isvType;

    /**
     * 第三方平台名称
     */
    private String isvName;

    /**
     * 第三方平台编码
     */
    private String isvOrgId;

    /**
     * 第三方平台appId
     */
    private String appId;

    /**
     * 第三方平台私钥
     */
    private String privateKey;

    /**
     * 第三方平台公钥
     */
    private String publicKey;

    /**
     * SFTP用户名
     */
    private String sftpUserName;

    /**
     * SFTP密码
     */
    private String sftpPassword;

    /**
     * 批次回调地址
     */
    private String batchNotifyUrl;



    /**
     * Getters return stored values unchanged. equals, hashCode and toString go through these
     * getters, so a subclass override of any getter also changes those results.
     */
    public String getIsvType() {
        return isvType;
    }

    public String getIsvName() {
        return isvName;
    }

    public String getIsvOrgId() {
        return isvOrgId;
    }

    public String getAppId() {
        return appId;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getSftpUserName() {
        return sftpUserName;
    }

    public String getSftpPassword() {
        return sftpPassword;
    }

    public String getBatchNotifyUrl() {
        return batchNotifyUrl;
    }

    /**
     * Setters accept any value, including null or empty strings. Nothing here checks formats such
     * as the key encoding, the SFTP credentials or the shape of the URL.
     */
    public void setIsvType(final String isvType) {
        this.isvType = isvType;
    }

    public void setIsvName(final String isvName) {
        this.isvName = isvName;
    }

    public void setIsvOrgId(final String isvOrgId) {
        this.isvOrgId = isvOrgId;
    }

    public void setAppId(final String appId) {
        this.appId = appId;
    }

    public void setPrivateKey(final String privateKey) {
        this.privateKey = privateKey;
    }

    public void setPublicKey(final String publicKey) {
        this.publicKey = publicKey;
    }

    public void setSftpUserName(final String sftpUserName) {
        this.sftpUserName = sftpUserName;
    }

    public void setSftpPassword(final String sftpPassword) {
        this.sftpPassword = sftpPassword;
    }

    public void setBatchNotifyUrl(final String batchNotifyUrl) {
        this.batchNotifyUrl = batchNotifyUrl;
    }

    @Override
    public boolean equals(final Object o) {
        // Identical references return true before any field is read.
        if (o == this) return true;
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof PayIsvThird)) return false;
        final PayIsvThird other = (PayIsvThird) o;
        // The other object's canEqual is asked so that a subclass which narrows it cannot equal a
        // plain PayIsvThird in one direction only.
        if (!other.canEqual(this)) return false;
        final Object this$isvType = this.getIsvType();
        final Object other$isvType = other.getIsvType();
        // Each field gets the same null-safe test: both null match, one null fails, and otherwise
        // String.equals compares content. The first mismatch ends the comparison.
        if (this$isvType == null ? other$isvType != null : !this$isvType.equals(other$isvType)) return false;
        final Object this$isvName = this.getIsvName();
        final Object other$isvName = other.getIsvName();
        if (this$isvName == null ? other$isvName != null : !this$isvName.equals(other$isvName)) return false;
        final Object this$isvOrgId = this.getIsvOrgId();
        final Object other$isvOrgId = other.getIsvOrgId();
        if (this$isvOrgId == null ? other$isvOrgId != null : !this$isvOrgId.equals(other$isvOrgId)) return false;
        final Object this$appId = this.getAppId();
        final Object other$appId = other.getAppId();
        if (this$appId == null ? other$appId != null : !this$appId.equals(other$appId)) return false;
        final Object this$privateKey = this.getPrivateKey();
        final Object other$privateKey = other.getPrivateKey();
        if (this$privateKey == null ? other$privateKey != null : !this$privateKey.equals(other$privateKey))
            return false;
        final Object this$publicKey = this.getPublicKey();
        final Object other$publicKey = other.getPublicKey();
        if (this$publicKey == null ? other$publicKey != null : !this$publicKey.equals(other$publicKey)) return false;
        final Object this$sftpUserName = this.getSftpUserName();
        final Object other$sftpUserName = other.getSftpUserName();
        if (this$sftpUserName == null ? other$sftpUserName != null : !this$sftpUserName.equals(other$sftpUserName))
            return false;
        final Object this$sftpPassword = this.getSftpPassword();
        final Object other$sftpPassword = other.getSftpPassword();
        if (this$sftpPassword == null ? other$sftpPassword != null : !this$sftpPassword.equals(other$sftpPassword))
            return false;
        final Object this$batchNotifyUrl = this.getBatchNotifyUrl();
        final Object other$batchNotifyUrl = other.getBatchNotifyUrl();
        if (this$batchNotifyUrl == null ? other$batchNotifyUrl != null : !this$batchNotifyUrl.equals(other$batchNotifyUrl))
            return false;
        // All nine declared fields matched. Two objects whose inherited BaseEntity state differs
        // still count as equal here.
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        // True for PayIsvThird and any subclass of it.
        return other instanceof PayIsvThird;
    }

    @Override
    public int hashCode() {
        // Folds the fields in equals order as result * 59 + hash, with 43 standing in for a null
        // field. With every field null, the value goes 1, then 102, then 6061 after the first two
        // fields.
        final int PRIME = 59;
        int result = 1;
        final Object $isvType = this.getIsvType();
        // Because the hash follows the mutable fields, calling a setter on an instance stored in a
        // hash-based collection makes it unreachable there.
        result = result * PRIME + ($isvType == null ? 43 : $isvType.hashCode());
        final Object $isvName = this.getIsvName();
        result = result * PRIME + ($isvName == null ? 43 : $isvName.hashCode());
        final Object $isvOrgId = this.getIsvOrgId();
        result = result * PRIME + ($isvOrgId == null ? 43 : $isvOrgId.hashCode());
        final Object $appId = this.getAppId();
        result = result * PRIME + ($appId == null ? 43 : $appId.hashCode());
        final Object $privateKey = this.getPrivateKey();
        result = result * PRIME + ($privateKey == null ? 43 : $privateKey.hashCode());
        final Object $publicKey = this.getPublicKey();
        result = result * PRIME + ($publicKey == null ? 43 : $publicKey.hashCode());
        final Object $sftpUserName = this.getSftpUserName();
        result = result * PRIME + ($sftpUserName == null ? 43 : $sftpUserName.hashCode());
        final Object $sftpPassword = this.getSftpPassword();
        result = result * PRIME + ($sftpPassword == null ? 43 : $sftpPassword.hashCode());
        final Object $batchNotifyUrl = this.getBatchNotifyUrl();
        result = result * PRIME + ($batchNotifyUrl == null ? 43 : $batchNotifyUrl.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints the nine declared fields in declaration order, with null values shown as the text
        // null.
        return "PayIsvThird(isvType=" + this.getIsvType() + ", isvName=" + this.getIsvName() + ", isvOrgId=" + this.getIsvOrgId() + ", appId=" + this.getAppId() + ", privateKey=" + this.getPrivateKey() + ", publicKey=" + this.getPublicKey() + ", sftpUserName=" + this.getSftpUserName() + ", sftpPassword=" + this.getSftpPassword() + ", batchNotifyUrl=" + this.getBatchNotifyUrl() + ")";
    }
}
