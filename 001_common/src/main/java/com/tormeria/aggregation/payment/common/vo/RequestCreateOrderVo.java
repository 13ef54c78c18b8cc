/*
 * Input for a unified order request. It carries payment channel and type, merchant and business
 * codes, payer identifiers, the merchant order number, amounts, product text and an optional
 * discount, plus pay-code, signing and callback data. Required fields carry Bean Validation
 * constraints, which only take effect when a validator is run on the object. equals, hashCode and
 * toString cover only the ten fields declared from payChannel through discountVo. subUserSign,
 * authCode, sign, nonceStr, payNotifyUrl, pageUrl and applyCode are left out of all three, so two
 * requests that differ only in those count as equal.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@ApiModel(value = "统一下单入参")
public class RequestCreateOrderVo {

    @ApiModelProperty(value = "支付渠道")
    @NotNull(message = "支付渠道不能为空")
    private String payChannel;

    @ApiModelProperty(value = "支付类型")
    @NotNull(message = "支付类型不能为空")
    private String payType;

    @ApiModelProperty(value = "商户编码")
    @NotBlank(message = "商户编码不能为空")
    private String mchCode;

    @ApiModelProperty(value = "业务编码")
    @NotBlank(message = "业务编码不能为空")
    private String serviceCode;

    /**
     * Not required by validation; the description ties it to the payer's WeChat openId.
     */
    @ApiModelProperty(value = "用户标识：微信支付中的openId")
    private String userSign;

    /**
     * Must be non-blank. It is one of ten fields in equality, so two requests with the same order
     * number are still unequal if another covered field differs.
     */
    @ApiModelProperty(value = "商户订单号")
    @NotBlank(message = "商户订单号不能为空")
    private String outTradeNo;

    /**
     * Only presence is checked: no constraint here bounds the value, so zero, a negative amount or
     * an actual amount above the total all pass validation.
     */
    @ApiModelProperty(value = "商户订单总金额")
    @NotNull(message = "商户订单总金额不能为空")
    private BigDecimal totalAmount;

    /**
     * Same presence-only check as totalAmount; nothing in this class compares the two amounts with
     * each other.
     */
    @ApiModelProperty(value = "商户订单实际支付金额")
    @NotNull(message = "商户订单实际支付金额不能为空")
    private BigDecimal actuallyAmount;

    /**
     * Product text must be non-blank, the same rule as the merchant code.
     */
    @ApiModelProperty(value = "商品信息")
    @NotBlank(message = "商品信息不能为空")
    private String productInfo;

    /**
     * Optional. Since DiscountVo has no fields, any two non-null discounts compare equal, and only
     * null versus non-null changes equality or hashing.
     */
    @ApiModelProperty(value = "优惠信息")
    private DiscountVo discountVo;

    /**
     * subUserSign and every field after it have accessors declared after setDiscountVo, and none
     * of them take part in equals, hashCode or toString.
     */
    @ApiModelProperty(value = "子商户用户标识：子商户公众号对应的openId")
    private String subUserSign;

    @ApiModelProperty(value = "付款码")
    private String authCode;

    /**
     * sign and nonceStr are plain holders; nothing in this class computes or checks a signature.
     */
    @ApiModelProperty(value = "签名")
    private String sign;

    @ApiModelProperty(value = "签名随机字符串")
    private String nonceStr;

    @ApiModelProperty(value = "支付结果回调地址")
    private String payNotifyUrl;

    @ApiModelProperty(value = "支付完成跳转页面地址")
    private String pageUrl;

    @ApiModelProperty(value = "应用编码")
    private String applyCode;

    public String getPayChannel() {
        return this.payChannel;
    }

    public String getPayType() {
        return this.payType;
    }

    public String getMchCode() {
        return this.mchCode;
    }

    public String getServiceCode() {
        return this.serviceCode;
    }

    public String getUserSign() {
        return this.userSign;
    }

    public String getOutTradeNo() {
        return this.outTradeNo;
    }

    public BigDecimal getTotalAmount() {
        return this.totalAmount;
    }

    public BigDecimal getActuallyAmount() {
        return this.actuallyAmount;
    }

    public String getProductInfo() {
        return this.productInfo;
    }

    public DiscountVo getDiscountVo() {
        return this.discountVo;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setMchCode(String mchCode) {
        this.mchCode = mchCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setActuallyAmount(BigDecimal actuallyAmount) {
        this.actuallyAmount = actuallyAmount;
    }

    public void setProductInfo(String productInfo) {
        this.productInfo = productInfo;
    }

    public void setDiscountVo(DiscountVo discountVo) {
        this.discountVo = discountVo;
    }

    public String getSubUserSign() {
        return this.subUserSign;
    }

    public void setSubUserSign(String subUserSign) {
        this.subUserSign = subUserSign;
    }

    public String getAuthCode() {
        return this.authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getSign() {
        return this.sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getNonceStr() {
        return this.nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getPayNotifyUrl() {
        return this.payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getPageUrl() {
        return this.pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getApplyCode() {
        return this.applyCode;
    }

    public void setApplyCode(String applyCode) {
        this.applyCode = applyCode;
    }

    /**
     * Compares the ten covered fields in declaration order, with null matching only null. The
     * amounts use BigDecimal.equals, which counts scale, so a totalAmount of 10.0 against 10.00
     * makes two requests unequal even though the values are numerically the same.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RequestCreateOrderVo)) return false;
        RequestCreateOrderVo other = (RequestCreateOrderVo) o;
        // Calling canEqual on the other object keeps equality symmetric when a subclass overrides
        // canEqual.
        if (!other.canEqual(this)) return false;
        Object this$payChannel = this.getPayChannel();
        Object other$payChannel = other.getPayChannel();
        if (this$payChannel == null ? other$payChannel != null : !this$payChannel.equals(other$payChannel))
            return false;
        Object this$payType = this.getPayType();
        Object other$payType = other.getPayType();
        if (this$payType == null ? other$payType != null : !this$payType.equals(other$payType)) return false;
        Object this$mchCode = this.getMchCode();
        Object other$mchCode = other.getMchCode();
        if (this$mchCode == null ? other$mchCode != null : !this$mchCode.equals(other$mchCode)) return false;
        Object this$serviceCode = this.getServiceCode();
        Object other$serviceCode = other.getServiceCode();
        if (this$serviceCode == null ? other$serviceCode != null : !this$serviceCode.equals(other$serviceCode))
            return false;
        Object this$userSign = this.getUserSign();
        Object other$userSign = other.getUserSign();
        if (this$userSign == null ? other$userSign != null : !this$userSign.equals(other$userSign)) return false;
        Object this$outTradeNo = this.getOutTradeNo();
        Object other$outTradeNo = other.getOutTradeNo();
        if (this$outTradeNo == null ? other$outTradeNo != null : !this$outTradeNo.equals(other$outTradeNo))
            return false;
        Object this$totalAmount = this.getTotalAmount();
        Object other$totalAmount = other.getTotalAmount();
        if (this$totalAmount == null ? other$totalAmount != null : !this$totalAmount.equals(other$totalAmount))
            return false;
        Object this$actuallyAmount = this.getActuallyAmount();
        Object other$actuallyAmount = other.getActuallyAmount();
        if (this$actuallyAmount == null ? other$actuallyAmount != null : !this$actuallyAmount.equals(other$actuallyAmount))
            return false;
        Object this$productInfo = this.getProductInfo();
        Object other$productInfo = other.getProductInfo();
        if (this$productInfo == null ? other$productInfo != null : !this$productInfo.equals(other$productInfo))
            return false;
        Object this$discountVo = this.getDiscountVo();
        Object other$discountVo = other.getDiscountVo();
        if (this$discountVo == null ? other$discountVo != null : !this$discountVo.equals(other$discountVo))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof RequestCreateOrderVo;
    }

    /**
     * Multiplies by 59 and adds each field's hash, or 43 for null, over the same ten fields as
     * equals, so equal objects get equal codes. BigDecimal hashing is scale-sensitive too, which
     * matches equals, and the running int wraps on overflow.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $payChannel = this.getPayChannel();
        result = result * PRIME + ($payChannel == null ? 43 : $payChannel.hashCode());
        Object $payType = this.getPayType();
        result = result * PRIME + ($payType == null ? 43 : $payType.hashCode());
        Object $mchCode = this.getMchCode();
        result = result * PRIME + ($mchCode == null ? 43 : $mchCode.hashCode());
        Object $serviceCode = this.getServiceCode();
        result = result * PRIME + ($serviceCode == null ? 43 : $serviceCode.hashCode());
        Object $userSign = this.getUserSign();
        result = result * PRIME + ($userSign == null ? 43 : $userSign.hashCode());
        Object $outTradeNo = this.getOutTradeNo();
        result = result * PRIME + ($outTradeNo == null ? 43 : $outTradeNo.hashCode());
        Object $totalAmount = this.getTotalAmount();
        result = result * PRIME + ($totalAmount == null ? 43 : $totalAmount.hashCode());
        Object $actuallyAmount = this.getActuallyAmount();
        result = result * PRIME + ($actuallyAmount == null ? 43 : $actuallyAmount.hashCode());
        Object $productInfo = this.getProductInfo();
        result = result * PRIME + ($productInfo == null ? 43 : $productInfo.hashCode());
        Object $discountVo = this.getDiscountVo();
        result = result * PRIME + ($discountVo == null ? 43 : $discountVo.hashCode());
        return result;
    }

    /**
     * The discount appears as DiscountVo() or null, and the seven later fields are not printed, so
     * signing data and URLs are absent from this text.
     */
    public String toString() {
        return "RequestCreateOrderVo(payChannel=" + this.getPayChannel() + ", payType=" + this.getPayType() + ", mchCode=" + this.getMchCode() + ", serviceCode=" + this.getServiceCode() + ", userSign=" + this.getUserSign() + ", outTradeNo=" + this.getOutTradeNo() + ", totalAmount=" + this.getTotalAmount() + ", actuallyAmount=" + this.getActuallyAmount() + ", productInfo=" + this.getProductInfo() + ", discountVo=" + this.getDiscountVo() + ")";
    }
}
