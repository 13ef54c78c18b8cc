/*
 * Records a merchant's entry with a third-party platform: the local merchant id, a short name, an
 * onboarding or certificate number, the platform type, a status string and the id of its ISV
 * record. Unlike the other models here, equals and hashCode first defer to BaseEntity, so
 * inherited state takes part in identity. toString prints only the six fields declared in this
 * class.
 */
package com.tormeria.aggregation.payment.common.model;

import java.io.Serializable;

public class PayMchThird extends BaseEntity implements Serializable {
    /**
     * 商户ID
     */
    private Long payMchId;

    /**
     * 商户简称
     */
    private String mchName;

    /**
     * 进件编码/证书编号
     */
    private String mchNum;

    /**
     * 第三方平台类型
     */
    private String thirdType;

    /**
     * 商户状态
     */
    private String mchType;

    /**
     * ISV主键
     */
    private Long isvId;

    @Override
    public boolean equals(final Object o) {
        // Identical references return true, and null or any other type fails the instanceof test.
        if (o == this) return true;
        if (!(o instanceof PayMchThird)) return false;
        final PayMchThird other = (PayMchThird) o;
        // canEqual is asked of the other object so that a subclass narrowing it keeps the
        // comparison symmetric.
        if (!other.canEqual(this)) return false;
        // super.equals runs only after the type checks. If the inherited comparison fails, the
        // local fields are never read.
        if (!super.equals(o)) return false;
        final Object this$payMchId = this.getPayMchId();
        final Object other$payMchId = other.getPayMchId();
        // Each field is compared null-safe, so null equals only null. Longs are compared by value
        // through Long.equals and strings by content.
        if (this$payMchId == null ? other$payMchId != null : !this$payMchId.equals(other$payMchId)) return false;
        final Object this$mchName = this.getMchName();
        final Object other$mchName = other.getMchName();
        if (this$mchName == null ? other$mchName != null : !this$mchName.equals(other$mchName)) return false;
        final Object this$mchNum = this.getMchNum();
        final Object other$mchNum = other.getMchNum();
        if (this$mchNum == null ? other$mchNum != null : !this$mchNum.equals(other$mchNum)) return false;
        final Object this$thirdType = this.getThirdType();
        final Object other$thirdType = other.getThirdType();
        if (this$thirdType == null ? other$thirdType != null : !this$thirdType.equals(other$thirdType)) return false;
        final Object this$mchType = this.getMchType();
        final Object other$mchType = other.getMchType();
        if (this$mchType == null ? other$mchType != null : !this$mchType.equals(other$mchType)) return false;
        final Object this$isvId = this.getIsvId();
        final Object other$isvId = other.getIsvId();
        if (this$isvId == null ? other$isvId != null : !this$isvId.equals(other$isvId)) return false;
        // Reached only when the inherited comparison and all six local fields matched.
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        // True for PayMchThird and any subclass.
        return other instanceof PayMchThird;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        // Seeding the hash with super.hashCode keeps it consistent with equals, which also
        // consults the superclass. If super.hashCode() were 1 and payMchId null, the value after
        // the next step would be 1 * 59 + 43 = 102.
        int result = super.hashCode();
        final Object $payMchId = this.getPayMchId();
        // Each later field is folded in as result * 59 + hash, or 43 for null, in the same order
        // equals compares the fields.
        result = result * PRIME + ($payMchId == null ? 43 : $payMchId.hashCode());
        final Object $mchName = this.getMchName();
        result = result * PRIME + ($mchName == null ? 43 : $mchName.hashCode());
        final Object $mchNum = this.getMchNum();
        result = result * PRIME + ($mchNum == null ? 43 : $mchNum.hashCode());
        final Object $thirdType = this.getThirdType();
        result = result * PRIME + ($thirdType == null ? 43 : $thirdType.hashCode());
        final Object $mchType = this.getMchType();
        result = result * PRIME + ($mchType == null ? 43 : $mchType.hashCode());
        final Object $isvId = this.getIsvId();
        result = result * PRIME + ($isvId == null ? 43 : $isvId.hashCode());
        return result;
    }

    /**
     * Getters return stored values unchanged, and equals and hashCode read the fields through
     * them.
     */
    public Long getPayMchId() {
        return payMchId;
    }

    public String getMchName() {
        return mchName;
    }

    public String getMchNum() {
        return mchNum;
    }

    public String getThirdType() {
        return thirdType;
    }

    public String getMchType() {
        return mchType;
    }

    public Long getIsvId() {
        return isvId;
    }

    /**
     * Setters accept any value, including null. Changing a field changes the hash of an object
     * held in a hash-based collection.
     */
    public void setPayMchId(final Long payMchId) {
        this.payMchId = payMchId;
    }

    public void setMchName(final String mchName) {
        this.mchName = mchName;
    }

    public void setMchNum(final String mchNum) {
        this.mchNum = mchNum;
    }

    public void setThirdType(final String thirdType) {
        this.thirdType = thirdType;
    }

    public void setMchType(final String mchType) {
        this.mchType = mchType;
    }

    /**
     * Stores the id as given. Nothing here checks that it refers to an existing record.
     */
    public void setIsvId(final Long isvId) {
        this.isvId = isvId;
    }

    @Override
    public String toString() {
        // Lists only this class's six fields. Inherited values, which equals does compare, are not
        // printed, so two objects can print identically yet be unequal.
        return "PayMchThird(payMchId=" + this.getPayMchId() + ", mchName=" + this.getMchName() + ", mchNum=" + this.getMchNum() + ", thirdType=" + this.getThirdType() + ", mchType=" + this.getMchType() + ", isvId=" + this.getIsvId() + ")";
    }
}
