/*
 * Input for looking up an app id, holding a merchant code and a payment channel; equality, hashing
 * and the text form are built from these two values.
 */
package com.tormeria.aggregation.payment.common.vo;

/**
 * @Description: 获取appid入参
 */
public class RequestGetAppIdVo {

    private String mchCode;

    private String payChannel;

    public String getMchCode() {
        return this.mchCode;
    }

    public String getPayChannel() {
        return this.payChannel;
    }

    public void setMchCode(String mchCode) {
        this.mchCode = mchCode;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    /**
     * Equal when both merchant code and payment channel match, with null matching only null, and
     * when the other object's canEqual accepts this one.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RequestGetAppIdVo)) return false;
        RequestGetAppIdVo other = (RequestGetAppIdVo) o;
        if (!other.canEqual(this)) return false;
        Object this$mchCode = this.getMchCode();
        Object other$mchCode = other.getMchCode();
        if (this$mchCode == null ? other$mchCode != null : !this$mchCode.equals(other$mchCode)) return false;
        Object this$payChannel = this.getPayChannel();
        Object other$payChannel = other.getPayChannel();
        if (this$payChannel == null ? other$payChannel != null : !this$payChannel.equals(other$payChannel))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof RequestGetAppIdVo;
    }

    /**
     * With both fields null the hash is (1×59+43)×59+43 = 6061; a non-null field contributes its
     * String hash in place of 43.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $mchCode = this.getMchCode();
        result = result * PRIME + ($mchCode == null ? 43 : $mchCode.hashCode());
        Object $payChannel = this.getPayChannel();
        result = result * PRIME + ($payChannel == null ? 43 : $payChannel.hashCode());
        return result;
    }

    /**
     * Unset fields show as null in the text.
     */
    public String toString() {
        return "RequestGetAppIdVo(mchCode=" + this.getMchCode() + ", payChannel=" + this.getPayChannel() + ")";
    }
}
