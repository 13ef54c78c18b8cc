/*
 * Plain bean for a bill download request, holding merchant code, application code, payment channel
 * and bill date as strings, with no validation annotations. Equality, hashing and the text form
 * use all four fields in the order mchCode, applyCode, payChannel, billDate, which differs from
 * the order of the accessors.
 */
package com.tormeria.aggregation.payment.common.vo;

public class RequestDownloadVo {

    private String mchCode;

    private String applyCode;

    private String payChannel;

    /**
     * Held as free text: this class applies no date parsing or format check, so equality on
     * billDate is an exact string comparison.
     */
    private String billDate;

    /**
     * Explicit no-argument constructor; every field stays null until its setter runs.
     */
    public RequestDownloadVo() {
    }

    public String getMchCode() {
        return this.mchCode;
    }

    public String getPayChannel() {
        return this.payChannel;
    }

    public String getBillDate() {
        return this.billDate;
    }

    public void setMchCode(String mchCode) {
        this.mchCode = mchCode;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }

    public String getApplyCode() {
        return this.applyCode;
    }

    public void setApplyCode(String applyCode) {
        this.applyCode = applyCode;
    }

    /**
     * Returns false at the first differing field, with null matching only null. Calling canEqual
     * on the other object keeps the result symmetric for subclasses.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RequestDownloadVo)) return false;
        RequestDownloadVo other = (RequestDownloadVo) o;
        if (!other.canEqual(this)) return false;
        Object this$mchCode = this.getMchCode();
        Object other$mchCode = other.getMchCode();
        if (this$mchCode == null ? other$mchCode != null : !this$mchCode.equals(other$mchCode)) return false;
        Object this$applyCode = this.getApplyCode();
        Object other$applyCode = other.getApplyCode();
        if (this$applyCode == null ? other$applyCode != null : !this$applyCode.equals(other$applyCode)) return false;
        Object this$payChannel = this.getPayChannel();
        Object other$payChannel = other.getPayChannel();
        if (this$payChannel == null ? other$payChannel != null : !this$payChannel.equals(other$payChannel))
            return false;
        Object this$billDate = this.getBillDate();
        Object other$billDate = other.getBillDate();
        if (this$billDate == null ? other$billDate != null : !this$billDate.equals(other$billDate)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof RequestDownloadVo;
    }

    /**
     * Folds the four fields with multiplier 59 and 43 for null. With all fields null the steps are
     * 1 → 102 → 6061 → 357642 → 21100921, the same value an all-null MchWxPayVo gets.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $mchCode = this.getMchCode();
        result = result * PRIME + ($mchCode == null ? 43 : $mchCode.hashCode());
        Object $applyCode = this.getApplyCode();
        result = result * PRIME + ($applyCode == null ? 43 : $applyCode.hashCode());
        Object $payChannel = this.getPayChannel();
        result = result * PRIME + ($payChannel == null ? 43 : $payChannel.hashCode());
        Object $billDate = this.getBillDate();
        result = result * PRIME + ($billDate == null ? 43 : $billDate.hashCode());
        return result;
    }

    public String toString() {
        return "RequestDownloadVo(mchCode=" + this.getMchCode() + ", applyCode=" + this.getApplyCode() + ", payChannel=" + this.getPayChannel() + ", billDate=" + this.getBillDate() + ")";
    }
}
