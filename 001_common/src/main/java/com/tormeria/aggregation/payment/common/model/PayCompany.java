/*
 * Holds one company's registration, contact and certification record as a mutable bean, where
 * every field starts as null and is read and written only through its own getter and setter, with
 * no checks on the values. toString, equals and hashCode all read the fields through the getters,
 * in the same fixed order. Equality and the hash cover only the fourteen fields declared here. Any
 * state inherited from BaseEntity takes part in neither, so two records with different inherited
 * values still compare equal and hash alike.
 */
package com.tormeria.aggregation.payment.common.model;

import io.swagger.annotations.ApiModel;

/**
 * The Swagger annotation only labels this model in generated API documentation. It has no effect
 * on how instances are built, compared or stored.
 */
@ApiModel(value = "公司表")
public class PayCompany extends BaseEntity {


    /**
     * Free-text note that comes first in the field order shared by toString, equals and hashCode,
     * so it is the first value printed, compared and hashed.
     */
    private String remark;

    /**
     * 公司名称
     */
    private String companyName;

    /**
     * 注册地址
     */
    private String registeredAddress;

    /**
     * 主营行业
     */
    private String primaryIndustry;

    /**
     * 经营地址
     */
    private String contactAddress;

    /**
     * 营业执照
     */
    private String businessLicense;

    /**
     * 法人身份证
     */
    private String idCardImg;

    /**
     * 法人名称
     */
    private String principalName;

    /**
     * 联系电话
     */
    private String contactMobile;

    /**
     * 邮箱
     */
    private String email;

    /**
     * QQ号
     */
    private String qqNumber;

    /**
     * 认证状态
     */
    private Integer attestationStatus;

    /**
     * 二级行业
     */
    private String secondaryIndustry;

    /**
     * 企业规模
     */
    private String scale;

    /**
     * Getters hand back the stored reference unchanged. equals, hashCode and toString call these
     * getters rather than reading the fields, so a subclass that overrides a getter also changes
     * those three results.
     */
    public String getRemark() {
        return remark;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getRegisteredAddress() {
        return registeredAddress;
    }

    public String getPrimaryIndustry() {
        return primaryIndustry;
    }

    public String getContactAddress() {
        return contactAddress;
    }

    public String getBusinessLicense() {
        return businessLicense;
    }

    public String getIdCardImg() {
        return idCardImg;
    }

    public String getPrincipalName() {
        return principalName;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public String getEmail() {
        return email;
    }

    public String getQqNumber() {
        return qqNumber;
    }

    /**
     * Returns the boxed status, which is null on a fresh object. Unboxing it straight into an int
     * would then throw a NullPointerException.
     */
    public Integer getAttestationStatus() {
        return attestationStatus;
    }

    public String getSecondaryIndustry() {
        return secondaryIndustry;
    }

    public String getScale() {
        return scale;
    }

    /**
     * Setters store the argument without validation, so null and empty strings are accepted.
     * Changing any field of an object already held in a HashSet, or used as a HashMap key, changes
     * its hash and leaves it in the wrong bucket, where lookups no longer find it.
     */
    public void setRemark(final String remark) {
        this.remark = remark;
    }

    public void setCompanyName(final String companyName) {
        this.companyName = companyName;
    }

    public void setRegisteredAddress(final String registeredAddress) {
        this.registeredAddress = registeredAddress;
    }

    public void setPrimaryIndustry(final String primaryIndustry) {
        this.primaryIndustry = primaryIndustry;
    }

    public void setContactAddress(final String contactAddress) {
        this.contactAddress = contactAddress;
    }

    public void setBusinessLicense(final String businessLicense) {
        this.businessLicense = businessLicense;
    }

    public void setIdCardImg(final String idCardImg) {
        this.idCardImg = idCardImg;
    }

    public void setPrincipalName(final String principalName) {
        this.principalName = principalName;
    }

    public void setContactMobile(final String contactMobile) {
        this.contactMobile = contactMobile;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setQqNumber(final String qqNumber) {
        this.qqNumber = qqNumber;
    }

    /**
     * Any Integer, including null, is accepted, and no range of status values is enforced here.
     */
    public void setAttestationStatus(final Integer attestationStatus) {
        this.attestationStatus = attestationStatus;
    }

    public void setSecondaryIndustry(final String secondaryIndustry) {
        this.secondaryIndustry = secondaryIndustry;
    }

    public void setScale(final String scale) {
        this.scale = scale;
    }

    @Override
    public String toString() {
        // Joins every declared field in declaration order, with null fields shown as the text
        // null. Inherited BaseEntity values are not included.
        return "PayCompany(remark=" + this.getRemark() + ", companyName=" + this.getCompanyName() + ", registeredAddress=" + this.getRegisteredAddress() + ", primaryIndustry=" + this.getPrimaryIndustry() + ", contactAddress=" + this.getContactAddress() + ", businessLicense=" + this.getBusinessLicense() + ", idCardImg=" + this.getIdCardImg() + ", principalName=" + this.getPrincipalName() + ", contactMobile=" + this.getContactMobile() + ", email=" + this.getEmail() + ", qqNumber=" + this.getQqNumber() + ", attestationStatus=" + this.getAttestationStatus() + ", secondaryIndustry=" + this.getSecondaryIndustry() + ", scale=" + this.getScale() + ")";
    }

    @Override
    public boolean equals(final Object o) {
        // Identical references return true before any field is read.
        if (o == this) return true;
        // instanceof is false for null, so equals(null) returns false instead of throwing.
        if (!(o instanceof PayCompany)) return false;
        final PayCompany other = (PayCompany) o;
        // Asking the other object whether it accepts this one keeps equals symmetric. A subclass
        // that narrows canEqual refuses a plain PayCompany whichever side the call starts from.
        if (!other.canEqual(this)) return false;
        final Object this$remark = this.getRemark();
        final Object other$remark = other.getRemark();
        // Null-safe test repeated for every field: two nulls match, a null never matches a
        // non-null, and otherwise String.equals compares content. The first mismatch returns false
        // at once.
        if (this$remark == null ? other$remark != null : !this$remark.equals(other$remark)) return false;
        final Object this$companyName = this.getCompanyName();
        final Object other$companyName = other.getCompanyName();
        if (this$companyName == null ? other$companyName != null : !this$companyName.equals(other$companyName))
            return false;
        final Object this$registeredAddress = this.getRegisteredAddress();
        final Object other$registeredAddress = other.getRegisteredAddress();
        if (this$registeredAddress == null ? other$registeredAddress != null : !this$registeredAddress.equals(other$registeredAddress))
            return false;
        final Object this$primaryIndustry = this.getPrimaryIndustry();
        final Object other$primaryIndustry = other.getPrimaryIndustry();
        if (this$primaryIndustry == null ? other$primaryIndustry != null : !this$primaryIndustry.equals(other$primaryIndustry))
            return false;
        final Object this$contactAddress = this.getContactAddress();
        final Object other$contactAddress = other.getContactAddress();
        if (this$contactAddress == null ? other$contactAddress != null : !this$contactAddress.equals(other$contactAddress))
            return false;
        final Object this$businessLicense = this.getBusinessLicense();
        final Object other$businessLicense = other.getBusinessLicense();
        if (this$businessLicense == null ? other$businessLicense != null : !this$businessLicense.equals(other$businessLicense))
            return false;
        final Object this$idCardImg = this.getIdCardImg();
        final Object other$idCardImg = other.getIdCardImg();
        if (this$idCardImg == null ? other$idCardImg != null : !this$idCardImg.equals(other$idCardImg)) return false;
        final Object this$principalName = this.getPrincipalName();
        final Object other$principalName = other.getPrincipalName();
        if (this$principalName == null ? other$principalName != null : !this$principalName.equals(other$principalName))
            return false;
        final Object this$contactMobile = this.getContactMobile();
        final Object other$contactMobile = other.getContactMobile();
        if (this$contactMobile == null ? other$contactMobile != null : !this$contactMobile.equals(other$contactMobile))
            return false;
        final Object this$email = this.getEmail();
        final Object other$email = other.getEmail();
        if (this$email == null ? other$email != null : !this$email.equals(other$email)) return false;
        final Object this$qqNumber = this.getQqNumber();
        final Object other$qqNumber = other.getQqNumber();
        if (this$qqNumber == null ? other$qqNumber != null : !this$qqNumber.equals(other$qqNumber)) return false;
        final Object this$attestationStatus = this.getAttestationStatus();
        final Object other$attestationStatus = other.getAttestationStatus();
        // Integer.equals compares values, so two separately boxed statuses of 1000 still match,
        // which == would not guarantee.
        if (this$attestationStatus == null ? other$attestationStatus != null : !this$attestationStatus.equals(other$attestationStatus))
            return false;
        final Object this$secondaryIndustry = this.getSecondaryIndustry();
        final Object other$secondaryIndustry = other.getSecondaryIndustry();
        if (this$secondaryIndustry == null ? other$secondaryIndustry != null : !this$secondaryIndustry.equals(other$secondaryIndustry))
            return false;
        final Object this$scale = this.getScale();
        final Object other$scale = other.getScale();
        if (this$scale == null ? other$scale != null : !this$scale.equals(other$scale)) return false;
        // Reached only when all fourteen declared fields matched.
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        // True for PayCompany and any subclass. A subclass that adds fields to equality should
        // override this to test for its own type.
        return other instanceof PayCompany;
    }

    @Override
    public int hashCode() {
        // The hash starts at 1 and folds in each field as result * 59 + fieldHash, in the order
        // equals checks the fields, so objects that are equal always get equal hashes.
        final int PRIME = 59;
        int result = 1;
        final Object $remark = this.getRemark();
        // A null field contributes the constant 43 instead of calling hashCode. With remark null,
        // the result after this step is 1 * 59 + 43 = 102, and with companyName also null it
        // becomes 102 * 59 + 43 = 6061.
        result = result * PRIME + ($remark == null ? 43 : $remark.hashCode());
        final Object $companyName = this.getCompanyName();
        // Later multiplications overflow and wrap silently in int arithmetic, which does no harm
        // to a hash. Because the position of each field matters, swapping the same two values
        // between fields usually gives a different hash.
        result = result * PRIME + ($companyName == null ? 43 : $companyName.hashCode());
        final Object $registeredAddress = this.getRegisteredAddress();
        result = result * PRIME + ($registeredAddress == null ? 43 : $registeredAddress.hashCode());
        final Object $primaryIndustry = this.getPrimaryIndustry();
        result = result * PRIME + ($primaryIndustry == null ? 43 : $primaryIndustry.hashCode());
        final Object $contactAddress = this.getContactAddress();
        result = result * PRIME + ($contactAddress == null ? 43 : $contactAddress.hashCode());
        final Object $businessLicense = this.getBusinessLicense();
        result = result * PRIME + ($businessLicense == null ? 43 : $businessLicense.hashCode());
        final Object $idCardImg = this.getIdCardImg();
        result = result * PRIME + ($idCardImg == null ? 43 : $idCardImg.hashCode());
        final Object $principalName = this.getPrincipalName();
        result = result * PRIME + ($principalName == null ? 43 : $principalName.hashCode());
        final Object $contactMobile = this.getContactMobile();
        result = result * PRIME + ($contactMobile == null ? 43 : $contactMobile.hashCode());
        final Object $email = this.getEmail();
        result = result * PRIME + ($email == null ? 43 : $email.hashCode());
        final Object $qqNumber = this.getQqNumber();
        result = result * PRIME + ($qqNumber == null ? 43 : $qqNumber.hashCode());
        final Object $attestationStatus = this.getAttestationStatus();
        result = result * PRIME + ($attestationStatus == null ? 43 : $attestationStatus.hashCode());
        final Object $secondaryIndustry = this.getSecondaryIndustry();
        result = result * PRIME + ($secondaryIndustry == null ? 43 : $secondaryIndustry.hashCode());
        final Object $scale = this.getScale();
        result = result * PRIME + ($scale == null ? 43 : $scale.hashCode());
        // The result depends only on the current field values, so it changes whenever a setter
        // changes one of them.
        return result;
    }
}
