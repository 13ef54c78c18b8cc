/*
 * Holds the fields of a payment callback notification as a mutable bean with 22 fields, each with
 * a getter and a setter that does no checks, so any value, null included, can be set. Data goes in
 * through the setters and comes out through the getters. equals, hashCode and toString also read
 * every field through the getters rather than directly. equals and hashCode cover the same 22
 * fields, so equal instances always hash alike, and canEqual keeps equals symmetric when
 * subclasses are involved.
 */
package com.tormeria.aggregation.payment.common.payparam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Implements Serializable, so every field type here (String, BigDecimal, Date) must stay
 * serializable; a new field of a non-serializable type would make serializing an instance fail.
 */
@ApiModel("支付宝回调参数")
public class AlipayNotifyParam implements Serializable {
	@ApiModelProperty("支付宝appid")
	private String appId;
	@ApiModelProperty("支付宝交易凭证号")
	private String tradeNo;
	@ApiModelProperty("商户订单号")
	private String outTradeNo;
	@ApiModelProperty("商户业务ID，主要是退款通知中返回退款申请的流水号")
	private String outBizNo;
	/**
	 * Field names mix snake_case (buyer_id, seller_email, gmt_create) and camelCase. The accessors
	 * follow the field names exactly, so bean-based binders and the model description see property
	 * names such as buyer_id and appId. Renaming a field or its accessor changes the property name
	 * they match.
	 */
	@ApiModelProperty("买家支付宝账号对应的支付宝唯一用户号。以2088开头的纯16位数字")
	private String buyer_id;
	@ApiModelProperty("买家支付宝账号")
	private String buyerLogonId;
	@ApiModelProperty("卖家支付宝用户号")
	private String sellerId;
	@ApiModelProperty("卖家支付宝账号")
	private String seller_email;
	/**
	 * Kept as a free String rather than an enum, so any status text is accepted unchanged. Code
	 * that compares it must match the exact case and spelling of the values listed in the
	 * description.
	 */
	@ApiModelProperty("交易目前所处的状态，"
			+ "WAIT_BUYER_PAY：交易创建，等待买家付款"
			+ "TRADE_CLOSED：未付款交易超时关闭，或支付完成后全额退款"
			+ "TRADE_SUCCESS：交易支付成功"
			+ "TRADE_FINISHED：交易结束，不可退款")
	private String tradeStatus;
	@ApiModelProperty("本次交易支付的订单金额")
	private BigDecimal totalAmount;
	@ApiModelProperty("商家在交易中实际收到的款项")
	private BigDecimal receipt_amount;
	@ApiModelProperty("用户在交易中支付的金额")
	private BigDecimal buyer_pay_amount;
	@ApiModelProperty("退款通知中，返回总退款金额，单位为元，支持两位小数")
	private BigDecimal refundFee;
	@ApiModelProperty("商品的标题/交易标题/订单标题/订单关键字等")
	private String subject;
	@ApiModelProperty("该订单的备注、描述、明细等。对应请求时的body参数，原样通知回来")
	private String body;
	/**
	 * The four Date fields hold whatever Date object was passed to the setter, and the getter
	 * returns that same reference. Mutating that Date later also changes this bean's equals,
	 * hashCode and toString results.
	 */
	@ApiModelProperty("该笔交易创建的时间。格式为yyyy-MM-dd HH:mm:ss")
	private Date gmt_create;
	@ApiModelProperty("该笔交易的买家付款时间。格式为yyyy-MM-dd HH:mm:ss")
	private Date gmt_payment;
	@ApiModelProperty("该笔交易的退款时间。格式为yyyy-MM-dd HH:mm:ss.S")
	private Date gmtRefund;
	@ApiModelProperty("该笔交易结束时间。格式为yyyy-MM-dd HH:mm:ss")
	private Date gmtClose;
	/**
	 * Held as a raw String even though its description calls it an array; nothing in this class
	 * parses or checks its structure.
	 */
	@ApiModelProperty("支付成功的各个渠道金额信息,array")
	private String fund_bill_list;
	@ApiModelProperty("公共回传参数，如果请求时传递了该参数，则返回给商户时会在异步通知时将该参数原样返回")
	private String passbackParams;
	@ApiModelProperty("支付宝退款号")
	private String notify_id;

	/**
	 * The getters return the stored values as they are, with no defaults, so each can return null
	 * when the setter was never called or was given null.
	 */
	public String getAppId() {
		return appId;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public String getOutBizNo() {
		return outBizNo;
	}

	public String getBuyer_id() {
		return buyer_id;
	}

	public String getBuyerLogonId() {
		return buyerLogonId;
	}

	public String getSellerId() {
		return sellerId;
	}

	public String getSeller_email() {
		return seller_email;
	}

	public String getTradeStatus() {
		return tradeStatus;
	}

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	public BigDecimal getReceipt_amount() {
		return receipt_amount;
	}

	public BigDecimal getBuyer_pay_amount() {
		return buyer_pay_amount;
	}

	public BigDecimal getRefundFee() {
		return refundFee;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public Date getGmt_create() {
		return gmt_create;
	}

	public Date getGmt_payment() {
		return gmt_payment;
	}

	public Date getGmtRefund() {
		return gmtRefund;
	}

	public Date getGmtClose() {
		return gmtClose;
	}

	public String getFund_bill_list() {
		return fund_bill_list;
	}

	public String getPassbackParams() {
		return passbackParams;
	}

	public String getNotify_id() {
		return notify_id;
	}

	/**
	 * The setters store their argument with no validation or conversion. The bean has no
	 * invariants between fields, for example between totalAmount and receipt_amount, or between
	 * tradeStatus and the timestamps.
	 */
	public void setAppId(final String appId) {
		this.appId = appId;
	}

	public void setTradeNo(final String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public void setOutTradeNo(final String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}

	public void setOutBizNo(final String outBizNo) {
		this.outBizNo = outBizNo;
	}

	public void setBuyer_id(final String buyer_id) {
		this.buyer_id = buyer_id;
	}

	public void setBuyerLogonId(final String buyerLogonId) {
		this.buyerLogonId = buyerLogonId;
	}

	public void setSellerId(final String sellerId) {
		this.sellerId = sellerId;
	}

	public void setSeller_email(final String seller_email) {
		this.seller_email = seller_email;
	}

	public void setTradeStatus(final String tradeStatus) {
		this.tradeStatus = tradeStatus;
	}

	public void setTotalAmount(final BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

	public void setReceipt_amount(final BigDecimal receipt_amount) {
		this.receipt_amount = receipt_amount;
	}

	public void setBuyer_pay_amount(final BigDecimal buyer_pay_amount) {
		this.buyer_pay_amount = buyer_pay_amount;
	}

	public void setRefundFee(final BigDecimal refundFee) {
		this.refundFee = refundFee;
	}

	public void setSubject(final String subject) {
		this.subject = subject;
	}

	public void setBody(final String body) {
		this.body = body;
	}

	public void setGmt_create(final Date gmt_create) {
		this.gmt_create = gmt_create;
	}

	public void setGmt_payment(final Date gmt_payment) {
		this.gmt_payment = gmt_payment;
	}

	public void setGmtRefund(final Date gmtRefund) {
		this.gmtRefund = gmtRefund;
	}

	public void setGmtClose(final Date gmtClose) {
		this.gmtClose = gmtClose;
	}

	public void setFund_bill_list(final String fund_bill_list) {
		this.fund_bill_list = fund_bill_list;
	}

	public void setPassbackParams(final String passbackParams) {
		this.passbackParams = passbackParams;
	}

	public void setNotify_id(final String notify_id) {
		this.notify_id = notify_id;
	}

	/**
	 * Compares the 22 fields in declaration order and returns false at the first mismatch, so the
	 * cheap identity check and type checks come first.
	 */
	@Override
	public boolean equals(final Object o) {
		// Same reference means equal without comparing any fields; this also makes equals
		// reflexive.
		if (o == this) {
			return true;
		}
		// Handles null as well, since instanceof is false for null, and rejects any object that is
		// not this class or a subclass.
		if (!(o instanceof AlipayNotifyParam)) {
			return false;
		}
		final AlipayNotifyParam other = (AlipayNotifyParam) o;
		// Asks the other object whether it accepts this one. A subclass that overrides canEqual to
		// require its own type makes both a.equals(b) and b.equals(a) return false, keeping equals
		// symmetric.
		if (!other.canEqual(this)) {
			return false;
		}
		final Object this$appId = this.getAppId();
		final Object other$appId = other.getAppId();
		// Null-safe pattern repeated for every field: two nulls count as equal, null against
		// non-null is unequal, otherwise the field's own equals decides.
		if (this$appId == null ? other$appId != null : !this$appId.equals(other$appId)) {
			return false;
		}
		final Object this$tradeNo = this.getTradeNo();
		final Object other$tradeNo = other.getTradeNo();
		if (this$tradeNo == null ? other$tradeNo != null : !this$tradeNo.equals(other$tradeNo)) {
			return false;
		}
		final Object this$outTradeNo = this.getOutTradeNo();
		final Object other$outTradeNo = other.getOutTradeNo();
		if (this$outTradeNo == null ? other$outTradeNo != null : !this$outTradeNo.equals(other$outTradeNo)) {
			return false;
		}
		final Object this$outBizNo = this.getOutBizNo();
		final Object other$outBizNo = other.getOutBizNo();
		if (this$outBizNo == null ? other$outBizNo != null : !this$outBizNo.equals(other$outBizNo)) {
			return false;
		}
		final Object this$buyer_id = this.getBuyer_id();
		final Object other$buyer_id = other.getBuyer_id();
		if (this$buyer_id == null ? other$buyer_id != null : !this$buyer_id.equals(other$buyer_id)) {
			return false;
		}
		final Object this$buyerLogonId = this.getBuyerLogonId();
		final Object other$buyerLogonId = other.getBuyerLogonId();
		if (this$buyerLogonId == null ? other$buyerLogonId != null
				: !this$buyerLogonId.equals(other$buyerLogonId)) {
			return false;
		}
		final Object this$sellerId = this.getSellerId();
		final Object other$sellerId = other.getSellerId();
		if (this$sellerId == null ? other$sellerId != null : !this$sellerId.equals(other$sellerId)) {
			return false;
		}
		final Object this$seller_email = this.getSeller_email();
		final Object other$seller_email = other.getSeller_email();
		if (this$seller_email == null ? other$seller_email != null
				: !this$seller_email.equals(other$seller_email)) {
			return false;
		}
		final Object this$tradeStatus = this.getTradeStatus();
		final Object other$tradeStatus = other.getTradeStatus();
		if (this$tradeStatus == null ? other$tradeStatus != null : !this$tradeStatus.equals(other$tradeStatus)) {
			return false;
		}
		// From here the BigDecimal fields are compared with equals, which is scale-sensitive;
		// compareTo would be needed for numeric equality, and this method does not use it.
		final Object this$totalAmount = this.getTotalAmount();
		final Object other$totalAmount = other.getTotalAmount();
		if (this$totalAmount == null ? other$totalAmount != null : !this$totalAmount.equals(other$totalAmount)) {
			return false;
		}
		final Object this$receipt_amount = this.getReceipt_amount();
		final Object other$receipt_amount = other.getReceipt_amount();
		if (this$receipt_amount == null ? other$receipt_amount != null
				: !this$receipt_amount.equals(other$receipt_amount)) {
			return false;
		}
		final Object this$buyer_pay_amount = this.getBuyer_pay_amount();
		final Object other$buyer_pay_amount = other.getBuyer_pay_amount();
		if (this$buyer_pay_amount == null ? other$buyer_pay_amount != null
				: !this$buyer_pay_amount.equals(other$buyer_pay_amount)) {
			return false;
		}
		final Object this$refundFee = this.getRefundFee();
		final Object other$refundFee = other.getRefundFee();
		if (this$refundFee == null ? other$refundFee != null : !this$refundFee.equals(other$refundFee)) {
			return false;
		}
		final Object this$subject = this.getSubject();
		final Object other$subject = other.getSubject();
		if (this$subject == null ? other$subject != null : !this$subject.equals(other$subject)) {
			return false;
		}
		final Object this$body = this.getBody();
		final Object other$body = other.getBody();
		if (this$body == null ? other$body != null : !this$body.equals(other$body)) {
			return false;
		}
		// Date.equals compares the millisecond instant, so two dates that print the same to the
		// second but differ in milliseconds are unequal.
		final Object this$gmt_create = this.getGmt_create();
		final Object other$gmt_create = other.getGmt_create();
		if (this$gmt_create == null ? other$gmt_create != null : !this$gmt_create.equals(other$gmt_create)) {
			return false;
		}
		final Object this$gmt_payment = this.getGmt_payment();
		final Object other$gmt_payment = other.getGmt_payment();
		if (this$gmt_payment == null ? other$gmt_payment != null
				: !this$gmt_payment.equals(other$gmt_payment)) {
			return false;
		}
		final Object this$gmtRefund = this.getGmtRefund();
		final Object other$gmtRefund = other.getGmtRefund();
		if (this$gmtRefund == null ? other$gmtRefund != null : !this$gmtRefund.equals(other$gmtRefund)) {
			return false;
		}
		final Object this$gmtClose = this.getGmtClose();
		final Object other$gmtClose = other.getGmtClose();
		if (this$gmtClose == null ? other$gmtClose != null : !this$gmtClose.equals(other$gmtClose)) {
			return false;
		}
		final Object this$fund_bill_list = this.getFund_bill_list();
		final Object other$fund_bill_list = other.getFund_bill_list();
		if (this$fund_bill_list == null ? other$fund_bill_list != null
				: !this$fund_bill_list.equals(other$fund_bill_list)) {
			return false;
		}
		final Object this$passbackParams = this.getPassbackParams();
		final Object other$passbackParams = other.getPassbackParams();
		if (this$passbackParams == null ? other$passbackParams != null
				: !this$passbackParams.equals(other$passbackParams)) {
			return false;
		}
		final Object this$notify_id = this.getNotify_id();
		final Object other$notify_id = other.getNotify_id();
		if (this$notify_id == null ? other$notify_id != null : !this$notify_id.equals(other$notify_id)) {
			return false;
		}
		// Reached only when all 22 fields matched.
		return true;
	}

	/**
	 * Returns true for any instance of this class or a subclass. Subclasses that add fields are
	 * expected to override it together with equals and hashCode.
	 */
	protected boolean canEqual(final Object other) {
		return other instanceof AlipayNotifyParam;
	}

	/**
	 * Folds the same 22 fields as equals into one int, in the same order, which keeps hashCode
	 * consistent with equals. The result changes whenever a setter changes a field, so an instance
	 * must not be mutated while it sits in a hash-based collection.
	 */
	@Override
	public int hashCode() {
		// 59 is the multiplier for each step and 43 is the contribution of a null field. With
		// every field null, result goes 1, then 1*59+43 = 102, then 102*59+43 = 6061, and so on.
		final int PRIME = 59;
		int result = 1;
		final Object $appId = this.getAppId();
		// Multiplying by 59 before adding means the same values in different fields give different
		// hashes. int arithmetic overflows and wraps silently over the 22 steps, which is expected
		// and harmless for a hash.
		result = result * PRIME + ($appId == null ? 43 : $appId.hashCode());
		final Object $tradeNo = this.getTradeNo();
		result = result * PRIME + ($tradeNo == null ? 43 : $tradeNo.hashCode());
		final Object $outTradeNo = this.getOutTradeNo();
		result = result * PRIME + ($outTradeNo == null ? 43 : $outTradeNo.hashCode());
		final Object $outBizNo = this.getOutBizNo();
		result = result * PRIME + ($outBizNo == null ? 43 : $outBizNo.hashCode());
		final Object $buyer_id = this.getBuyer_id();
		result = result * PRIME + ($buyer_id == null ? 43 : $buyer_id.hashCode());
		final Object $buyerLogonId = this.getBuyerLogonId();
		result = result * PRIME + ($buyerLogonId == null ? 43 : $buyerLogonId.hashCode());
		final Object $sellerId = this.getSellerId();
		result = result * PRIME + ($sellerId == null ? 43 : $sellerId.hashCode());
		final Object $seller_email = this.getSeller_email();
		result = result * PRIME + ($seller_email == null ? 43 : $seller_email.hashCode());
		final Object $tradeStatus = this.getTradeStatus();
		result = result * PRIME + ($tradeStatus == null ? 43 : $tradeStatus.hashCode());
		final Object $totalAmount = this.getTotalAmount();
		// BigDecimal.hashCode also depends on scale, matching equals, so 10.0 and 10.00 usually
		// hash differently, just as they compare unequal.
		result = result * PRIME + ($totalAmount == null ? 43 : $totalAmount.hashCode());
		final Object $receipt_amount = this.getReceipt_amount();
		result = result * PRIME + ($receipt_amount == null ? 43 : $receipt_amount.hashCode());
		final Object $buyer_pay_amount = this.getBuyer_pay_amount();
		result = result * PRIME + ($buyer_pay_amount == null ? 43 : $buyer_pay_amount.hashCode());
		final Object $refundFee = this.getRefundFee();
		result = result * PRIME + ($refundFee == null ? 43 : $refundFee.hashCode());
		final Object $subject = this.getSubject();
		result = result * PRIME + ($subject == null ? 43 : $subject.hashCode());
		final Object $body = this.getBody();
		result = result * PRIME + ($body == null ? 43 : $body.hashCode());
		final Object $gmt_create = this.getGmt_create();
		result = result * PRIME + ($gmt_create == null ? 43 : $gmt_create.hashCode());
		final Object $gmt_payment = this.getGmt_payment();
		result = result * PRIME + ($gmt_payment == null ? 43 : $gmt_payment.hashCode());
		final Object $gmtRefund = this.getGmtRefund();
		result = result * PRIME + ($gmtRefund == null ? 43 : $gmtRefund.hashCode());
		final Object $gmtClose = this.getGmtClose();
		result = result * PRIME + ($gmtClose == null ? 43 : $gmtClose.hashCode());
		final Object $fund_bill_list = this.getFund_bill_list();
		result = result * PRIME + ($fund_bill_list == null ? 43 : $fund_bill_list.hashCode());
		final Object $passbackParams = this.getPassbackParams();
		result = result * PRIME + ($passbackParams == null ? 43 : $passbackParams.hashCode());
		final Object $notify_id = this.getNotify_id();
		result = result * PRIME + ($notify_id == null ? 43 : $notify_id.hashCode());
		// Any int value, including negative ones, can come out once the accumulation has wrapped.
		return result;
	}

	/**
	 * Lists all 22 fields in the same order as equals, formatted as name=value. Null fields print
	 * as the text null, and Dates use Date.toString rather than the pattern in their descriptions.
	 */
	@Override
	public String toString() {
		// Built by plain string concatenation through the getters, so a subclass that overrides a
		// getter changes what is printed here.
		return "AlipayNotifyParam(appId=" + this.getAppId() + ", tradeNo=" + this.getTradeNo()
				+ ", outTradeNo=" + this.getOutTradeNo() + ", outBizNo=" + this.getOutBizNo()
				+ ", buyer_id=" + this.getBuyer_id() + ", buyerLogonId=" + this.getBuyerLogonId()
				+ ", sellerId=" + this.getSellerId() + ", seller_email=" + this.getSeller_email()
				+ ", tradeStatus=" + this.getTradeStatus() + ", totalAmount=" + this.getTotalAmount()
				+ ", receipt_amount=" + this.getReceipt_amount() + ", buyer_pay_amount="
				+ this.getBuyer_pay_amount() + ", refundFee=" + this.getRefundFee() + ", subject="
				+ this.getSubject() + ", body=" + this.getBody() + ", gmt_create=" + this.getGmt_create()
				+ ", gmt_payment=" + this.getGmt_payment() + ", gmtRefund=" + this.getGmtRefund()
				+ ", gmtClose=" + this.getGmtClose() + ", fund_bill_list=" + this.getFund_bill_list()
				+ ", passbackParams=" + this.getPassbackParams() + ", notify_id=" + this.getNotify_id()
				+ ")";
	}
}
