/*
 * Input for closing a payment order. It names the order by payment trade number and/or merchant
 * order number, and adds an operator, a merchant code and a payment channel. It is a plain bean
 * with no validation annotations, so the rule in the outTradeNo description is not checked here:
 * the two numbers may not both be empty, and tradeNo wins when both are set. equals, hashCode and
 * toString all cover the same five fields in declaration order.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "关闭交易订单入参")
public class RequestCloseOrderVo {

    @ApiModelProperty("支付交易号")
    private String tradeNo;

    /**
     * Nothing in this class chooses between this value and tradeNo; the tradeNo-first preference
     * in the description has to be applied by the code that reads these values.
     */
    @ApiModelProperty("商户订单号  注：支付交易号不能同时为空，如果同时存在优先取trade_no")
    private String outTradeNo;

    @ApiModelProperty("操作员 ID 卖家自定义")
    private String operatorId;

    @ApiModelProperty("商户编码")
    private String mchCode;

    @ApiModelProperty("支付方式")
    private String payChannel;

    public String getTradeNo() {
        return this.tradeNo;
    }

    public String getOutTradeNo() {
        return this.outTradeNo;
    }

    public String getOperatorId() {
        return this.operatorId;
    }

    public String getMchCode() {
        return this.mchCode;
    }

    public String getPayChannel() {
        return this.payChannel;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public void setMchCode(String mchCode) {
        this.mchCode = mchCode;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    /**
     * Compares field by field, with null matching only null, and returns false at the first
     * differing field. A subclass that overrides canEqual makes the check fail in both directions.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RequestCloseOrderVo)) return false;
        RequestCloseOrderVo other = (RequestCloseOrderVo) o;
        if (!other.canEqual(this)) return false;
        Object this$tradeNo = this.getTradeNo();
        Object other$tradeNo = other.getTradeNo();
        if (this$tradeNo == null ? other$tradeNo != null : !this$tradeNo.equals(other$tradeNo)) return false;
        Object this$outTradeNo = this.getOutTradeNo();
        Object other$outTradeNo = other.getOutTradeNo();
        if (this$outTradeNo == null ? other$outTradeNo != null : !this$outTradeNo.equals(other$outTradeNo))
            return false;
        Object this$operatorId = this.getOperatorId();
        Object other$operatorId = other.getOperatorId();
        if (this$operatorId == null ? other$operatorId != null : !this$operatorId.equals(other$operatorId))
            return false;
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
        return other instanceof RequestCloseOrderVo;
    }

    /**
     * Starts at 1 and, for each field, multiplies by 59 and adds the field's hash, or 43 for null.
     * With all five null the steps are 1 → 102 → 6061 → 357642 → 21100921 → 1244954382; larger
     * values simply wrap in int arithmetic.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $tradeNo = this.getTradeNo();
        result = result * PRIME + ($tradeNo == null ? 43 : $tradeNo.hashCode());
        Object $outTradeNo = this.getOutTradeNo();
        result = result * PRIME + ($outTradeNo == null ? 43 : $outTradeNo.hashCode());
        Object $operatorId = this.getOperatorId();
        result = result * PRIME + ($operatorId == null ? 43 : $operatorId.hashCode());
        Object $mchCode = this.getMchCode();
        result = result * PRIME + ($mchCode == null ? 43 : $mchCode.hashCode());
        Object $payChannel = this.getPayChannel();
        result = result * PRIME + ($payChannel == null ? 43 : $payChannel.hashCode());
        return result;
    }

    /**
     * Null fields are printed as the text null.
     */
    public String toString() {
        return "RequestCloseOrderVo(tradeNo=" + this.getTradeNo() + ", outTradeNo=" + this.getOutTradeNo() + ", operatorId=" + this.getOperatorId() + ", mchCode=" + this.getMchCode() + ", payChannel=" + this.getPayChannel() + ")";
    }
}
