/*
 * Request body for querying an enterprise payout by its payout number, carrying a signature, a
 * random string, the application ID, the pay channel and type, and the merchant code. Bean
 * Validation annotations on the fields reject missing values only when a validator is run on an
 * instance, for example on a bound controller argument. The equals, hashCode and toString methods
 * each read all seven fields through their getters, so two requests with the same field values
 * count as equal and hash alike.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * 企业打款查询vo
 */
@ApiModel("企业打款查询vo")
public class EntPayQueryRequestVo {
    
    /**
     * 签名
     */
    @ApiModelProperty("签名")
    @NotBlank(message = "签名不能为空")
    private String sign;
    /**
     * 随机字符串
     */
    @ApiModelProperty("随机字符串")
    @NotBlank(message = "随机字符串不能为空")
    private String nonceStr;
    /**
     * 应用id
     */
    @ApiModelProperty("应用ID")
    @NotBlank(message = "应用ID不能为空")
    private String applyId;
    /**
     * 支付渠道
     */
    @ApiModelProperty("支付渠道")
    @NotNull(message = "支付渠道不能为空")
    private String payChannel;
    /**
     * 支付类型
     */
    @ApiModelProperty("支付类型")
    @NotNull(message = "支付类型不能为空")
    private String payType;
    /**
     * 商户号
     */
    @ApiModelProperty("商户编码")
    @NotBlank(message = "商户编码不能为空")
    private String mchCode;
    /**
     * 打款单号
     */
    @ApiModelProperty("打款单号")
    @NotBlank(message = "打款单号不能为空")
    private String partnerTradeNo;

	public String getSign() {
		return sign;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public String getApplyId() {
		return applyId;
	}

	public String getPayChannel() {
		return payChannel;
	}

	public String getPayType() {
		return payType;
	}

	public String getMchCode() {
		return mchCode;
	}

	public String getPartnerTradeNo() {
		return partnerTradeNo;
	}

	/**
	 * Setters do no checking of their own; the annotation constraints apply only when a validator
	 * runs.
	 */
	public void setSign(final String sign) {
		this.sign = sign;
	}

	public void setNonceStr(final String nonceStr) {
		this.nonceStr = nonceStr;
	}

	public void setApplyId(final String applyId) {
		this.applyId = applyId;
	}

	public void setPayChannel(final String payChannel) {
		this.payChannel = payChannel;
	}

	public void setPayType(final String payType) {
		this.payType = payType;
	}

	public void setMchCode(final String mchCode) {
		this.mchCode = mchCode;
	}

	public void setPartnerTradeNo(final String partnerTradeNo) {
		this.partnerTradeNo = partnerTradeNo;
	}

	/**
	 * Two requests are equal only if all seven fields match by String.equals, with two nulls in
	 * the same field counting as a match.
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == this) 
			return true;
		if (!(o instanceof EntPayQueryRequestVo))
			return false;
		EntPayQueryRequestVo other = (EntPayQueryRequestVo) o;
		// Asking the other object whether it accepts this one keeps equality symmetric if a
		// subclass overrides canEqual to refuse plain instances.
		if (!other.canEqual(this))
			return false;
		Object this$sign = this.getSign();
		Object other$sign = other.getSign();
		// This is a null-safe comparison: if this sign is null, equality needs the other sign to
		// be null too; otherwise String.equals decides.
		if (this$sign == null ? other$sign != null : !this$sign.equals(other$sign))
			return false;
		Object this$nonceStr = this.getNonceStr();
		Object other$nonceStr = other.getNonceStr();
		if (this$nonceStr == null ? other$nonceStr != null : !this$nonceStr.equals(other$nonceStr))
			return false;
		Object this$applyId = this.getApplyId();
		Object other$applyId = other.getApplyId();
		if (this$applyId == null ? other$applyId != null : !this$applyId.equals(other$applyId))
			return false;
		Object this$payChannel = this.getPayChannel();
		Object other$payChannel = other.getPayChannel();
		if (this$payChannel == null ? other$payChannel != null : !this$payChannel.equals(other$payChannel))
			return false;
		Object this$payType = this.getPayType();
		Object other$payType = other.getPayType();
		if (this$payType == null ? other$payType != null : !this$payType.equals(other$payType))
			return false;
		Object this$mchCode = this.getMchCode();
		Object other$mchCode = other.getMchCode();
		if (this$mchCode == null ? other$mchCode != null : !this$mchCode.equals(other$mchCode))
			return false;
		Object this$partnerTradeNo = this.getPartnerTradeNo();
		Object other$partnerTradeNo = other.getPartnerTradeNo();
		if (this$partnerTradeNo == null ? other$partnerTradeNo != null : !this$partnerTradeNo.equals(other$partnerTradeNo))
			return false;
		return true;
	}

	/**
	 * Subclasses that add fields can override this so that they are never equal to a plain
	 * instance.
	 */
	protected boolean canEqual(final Object other) {
		return other instanceof EntPayQueryRequestVo;
	}

	@Override
	public int hashCode() {
		// The hash folds each field in as result * 59 + fieldHash, and a null field contributes
		// 43. With every field null, result goes 1, 102, 6061 and so on, wrapping silently on int
		// overflow.
		int PRIME = 59;
		int result = 1;
		Object $sign = this.getSign();
		// This hash stays consistent with equals because both use the same seven fields in the
		// same order.
		result = result * PRIME + ($sign == null ? 43 : $sign.hashCode());
		Object $nonceStr = this.getNonceStr();
		result = result * PRIME + ($nonceStr == null ? 43 : $nonceStr.hashCode());
		Object $applyId = this.getApplyId();
		result = result * PRIME + ($applyId == null ? 43 : $applyId.hashCode());
		Object $payChannel = this.getPayChannel();
		result = result * PRIME + ($payChannel == null ? 43 : $payChannel.hashCode());
		Object $payType = this.getPayType();
		result = result * PRIME + ($payType == null ? 43 : $payType.hashCode());
		Object $mchCode = this.getMchCode();
		result = result * PRIME + ($mchCode == null ? 43 : $mchCode.hashCode());
		Object $partnerTradeNo = this.getPartnerTradeNo();
		result = result * PRIME + ($partnerTradeNo == null ? 43 : $partnerTradeNo.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Every field is written out as it stands, including sign and nonceStr, and a null field
		// prints as "null".
		return "EntPayQueryRequestVo(sign=" + this.getSign() + ", nonceStr=" + this.getNonceStr() + ", applyId=" + this.getApplyId() + ", payChannel=" + this.getPayChannel() + ", payType=" + this.getPayType() + ", mchCode=" + this.getMchCode() + ", partnerTradeNo=" + this.getPartnerTradeNo() + ")";
	}

	
}
