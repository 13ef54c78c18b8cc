/*
 * Holds the reply to a refund-order query: merchant and sub-merchant ids, the order and refund
 * numbers on each side, four int amounts, the channel message and the refund status, on top of the
 * return and error fields inherited from HyPublicParameRespVO. A success reply is filled field by
 * field after the no-argument constructor. A failure reply is built in one step by the
 * two-argument constructor. equals, hashCode and toString read every value through its getter and
 * cover only the fields declared here, not the inherited ones.
 */
package com.tormeria.aggregation.payment.server.hypay.HyPay;

public class HyQueryRefundOrderRespVO extends HyPublicParameRespVO {
    /**
     * The error constructor writes this value into the inherited return code, so any reply built
     * that way carries exactly this string.
     */
    public static final String FAIL = "FAIL";

    private String version;
    private String app_id;
    private String mch_uid;
    private String isv_app_id;
    private String isv_mch_uid;
    private String subject;
    private String out_trade_no;
    private String hy_bill_no;
    private String out_refund_no;
    private String hy_refund_no;
    private String channel_refund_no;
    /**
     * All four amounts are plain int, so an amount that is never set reads as 0, and no setter
     * checks sign or range.
     */
    private int total_fee;
    private int real_fee;
    private int refund_fee;
    private int real_refund_fee;
    private String channel_return_msg;
    /**
     * Stored as a String rather than a number, so a check against the status codes listed at its
     * getter must use string equality, for example "2".equals(getRefund_status()).
     */
    private String refund_status;

    /**
     * Leaves every String field null and every amount 0 until the setters fill them.
     */
    public HyQueryRefundOrderRespVO() {
    }

    /**
     * Builds a failure reply by setting the inherited return code to FAIL and copying the code and
     * message into the inherited error fields. Every field declared here stays null or 0. The
     * message comes first in the argument list and the code second.
     */
    public HyQueryRefundOrderRespVO(String errorMsg, String errorCode) {
        setReturn_code(FAIL);
        setError_code(errorCode);
        setError_msg(errorMsg);
    }

    //    签约版本   签约建行：JH10
    public String getVersion() {
        return this.version;
    }

    //    应用id    商务侧提供
    public String getApp_id() {
        return this.app_id;
    }

    //    商户id （平台）
    public String getMch_uid() {
        return this.mch_uid;
    }

    //    子应用id    需要分账时，必填
    public String getIsv_app_id() {
        return this.isv_app_id;
    }

    //    子商户id    需要分账时，必填
    public String getIsv_mch_uid() {
        return this.isv_mch_uid;
    }

    //    商品描述
    public String getSubject() {
        return this.subject;
    }

    //    商户订单号    商户系统内部的订单号
    public String getOut_trade_no() {
        return this.out_trade_no;
    }

    //    支付单号    政务易分配的支付单号
    public String getHy_bill_no() {
        return this.hy_bill_no;
    }

    //    退款单号    商户方的退款单号,不能重复
    public String getOut_refund_no() {
        return this.out_refund_no;
    }

    //    政务易退款订单号    由政务易生成的退款订单号
    public String getHy_refund_no() {
        return this.hy_refund_no;
    }

    //    支付渠道退款订单号    支付渠道生成的退款订单号
    public String getChannel_refund_no() {
        return this.channel_refund_no;
    }

    //    订单总额（分）
    public int getTotal_fee() {
        return this.total_fee;
    }

    //    实收金额（分）
    public int getReal_fee() {
        return this.real_fee;
    }

    //    退款金额
    public int getRefund_fee() {
        return this.refund_fee;
    }

    //    实际退款金额
    public int getReal_refund_fee() {
        return this.real_refund_fee;
    }

    //    渠道返回信息
    public String getChannel_return_msg() {
        return this.channel_return_msg;
    }

    //    退款状态    0-未退款（请忽略）、1-退款受理中、2-已退款
    public String getRefund_status() {
        return this.refund_status;
    }

    //    签约版本   签约建行：JH10
    public void setVersion(final String version) {
        this.version = version;
    }

    //    应用id    商务侧提供
    public void setApp_id(final String app_id) {
        this.app_id = app_id;
    }

    //    商户id （平台）
    public void setMch_uid(final String mch_uid) {
        this.mch_uid = mch_uid;
    }

    //    子应用id    需要分账时，必填
    public void setIsv_app_id(final String isv_app_id) {
        this.isv_app_id = isv_app_id;
    }

    //    子商户id    需要分账时，必填
    public void setIsv_mch_uid(final String isv_mch_uid) {
        this.isv_mch_uid = isv_mch_uid;
    }

    //    商品描述
    public void setSubject(final String subject) {
        this.subject = subject;
    }

    //    商户订单号    商户系统内部的订单号
    public void setOut_trade_no(final String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    //    支付单号    政务易分配的支付单号
    public void setHy_bill_no(final String hy_bill_no) {
        this.hy_bill_no = hy_bill_no;
    }

    //    退款单号    商户方的退款单号,不能重复
    public void setOut_refund_no(final String out_refund_no) {
        this.out_refund_no = out_refund_no;
    }

    //    政务易退款订单号    由政务易生成的退款订单号
    public void setHy_refund_no(final String hy_refund_no) {
        this.hy_refund_no = hy_refund_no;
    }

    //    支付渠道退款订单号    支付渠道生成的退款订单号
    public void setChannel_refund_no(final String channel_refund_no) {
        this.channel_refund_no = channel_refund_no;
    }

    //    订单总额（分）
    public void setTotal_fee(final int total_fee) {
        this.total_fee = total_fee;
    }

    //    实收金额（分）
    public void setReal_fee(final int real_fee) {
        this.real_fee = real_fee;
    }

    //    退款金额
    public void setRefund_fee(final int refund_fee) {
        this.refund_fee = refund_fee;
    }

    //    实际退款金额
    public void setReal_refund_fee(final int real_refund_fee) {
        this.real_refund_fee = real_refund_fee;
    }

    //    渠道返回信息
    public void setChannel_return_msg(final String channel_return_msg) {
        this.channel_return_msg = channel_return_msg;
    }

    //    退款状态    0-未退款（请忽略）、1-退款受理中、2-已退款
    public void setRefund_status(final String refund_status) {
        this.refund_status = refund_status;
    }

    /**
     * Returns true at once for the same reference and false for anything that is not this type. It
     * then asks the other object's canEqual, and after that compares each field in declaration
     * order. Two null strings count as equal, and the amounts compare with ==. The inherited
     * return and error fields take no part, so two failure replies with different error codes but
     * identical own fields are equal.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof HyQueryRefundOrderRespVO)) return false;
        final HyQueryRefundOrderRespVO other = (HyQueryRefundOrderRespVO) o;
        // This check runs on the other object, so a subclass that narrows equality through
        // canEqual is honoured whichever side equals is called on, and the relation stays
        // symmetric.
        if (!other.canEqual(this)) return false;
        final Object this$version = this.getVersion();
        final Object other$version = other.getVersion();
        if (this$version == null ? other$version != null : !this$version.equals(other$version)) return false;
        final Object this$app_id = this.getApp_id();
        final Object other$app_id = other.getApp_id();
        if (this$app_id == null ? other$app_id != null : !this$app_id.equals(other$app_id)) return false;
        final Object this$mch_uid = this.getMch_uid();
        final Object other$mch_uid = other.getMch_uid();
        if (this$mch_uid == null ? other$mch_uid != null : !this$mch_uid.equals(other$mch_uid)) return false;
        final Object this$isv_app_id = this.getIsv_app_id();
        final Object other$isv_app_id = other.getIsv_app_id();
        if (this$isv_app_id == null ? other$isv_app_id != null : !this$isv_app_id.equals(other$isv_app_id))
            return false;
        final Object this$isv_mch_uid = this.getIsv_mch_uid();
        final Object other$isv_mch_uid = other.getIsv_mch_uid();
        if (this$isv_mch_uid == null ? other$isv_mch_uid != null : !this$isv_mch_uid.equals(other$isv_mch_uid))
            return false;
        final Object this$subject = this.getSubject();
        final Object other$subject = other.getSubject();
        if (this$subject == null ? other$subject != null : !this$subject.equals(other$subject)) return false;
        final Object this$out_trade_no = this.getOut_trade_no();
        final Object other$out_trade_no = other.getOut_trade_no();
        if (this$out_trade_no == null ? other$out_trade_no != null : !this$out_trade_no.equals(other$out_trade_no))
            return false;
        final Object this$hy_bill_no = this.getHy_bill_no();
        final Object other$hy_bill_no = other.getHy_bill_no();
        if (this$hy_bill_no == null ? other$hy_bill_no != null : !this$hy_bill_no.equals(other$hy_bill_no))
            return false;
        final Object this$out_refund_no = this.getOut_refund_no();
        final Object other$out_refund_no = other.getOut_refund_no();
        if (this$out_refund_no == null ? other$out_refund_no != null : !this$out_refund_no.equals(other$out_refund_no))
            return false;
        final Object this$hy_refund_no = this.getHy_refund_no();
        final Object other$hy_refund_no = other.getHy_refund_no();
        if (this$hy_refund_no == null ? other$hy_refund_no != null : !this$hy_refund_no.equals(other$hy_refund_no))
            return false;
        final Object this$channel_refund_no = this.getChannel_refund_no();
        final Object other$channel_refund_no = other.getChannel_refund_no();
        if (this$channel_refund_no == null ? other$channel_refund_no != null : !this$channel_refund_no.equals(other$channel_refund_no))
            return false;
        // The amounts compare numerically, so an amount set explicitly to 0 cannot be told apart
        // from one that was never set.
        if (this.getTotal_fee() != other.getTotal_fee()) return false;
        if (this.getReal_fee() != other.getReal_fee()) return false;
        if (this.getRefund_fee() != other.getRefund_fee()) return false;
        if (this.getReal_refund_fee() != other.getReal_refund_fee()) return false;
        final Object this$channel_return_msg = this.getChannel_return_msg();
        final Object other$channel_return_msg = other.getChannel_return_msg();
        if (this$channel_return_msg == null ? other$channel_return_msg != null : !this$channel_return_msg.equals(other$channel_return_msg))
            return false;
        final Object this$refund_status = this.getRefund_status();
        final Object other$refund_status = other.getRefund_status();
        if (this$refund_status == null ? other$refund_status != null : !this$refund_status.equals(other$refund_status))
            return false;
        return true;
    }

    /**
     * equals uses this hook. A subclass that adds fields can override it to return false for plain
     * instances of this class.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof HyQueryRefundOrderRespVO;
    }

    /**
     * Folds each field into result as result * 59 + fieldHash, in the same field order as equals,
     * so any two objects that are equal get the same hash. The int arithmetic wraps silently on
     * overflow.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $version = this.getVersion();
        // A null String contributes 43. If the first two fields are both null, the result goes
        // from 1 to 1*59+43 = 102, then 102*59+43 = 6061.
        result = result * PRIME + ($version == null ? 43 : $version.hashCode());
        final Object $app_id = this.getApp_id();
        result = result * PRIME + ($app_id == null ? 43 : $app_id.hashCode());
        final Object $mch_uid = this.getMch_uid();
        result = result * PRIME + ($mch_uid == null ? 43 : $mch_uid.hashCode());
        final Object $isv_app_id = this.getIsv_app_id();
        result = result * PRIME + ($isv_app_id == null ? 43 : $isv_app_id.hashCode());
        final Object $isv_mch_uid = this.getIsv_mch_uid();
        result = result * PRIME + ($isv_mch_uid == null ? 43 : $isv_mch_uid.hashCode());
        final Object $subject = this.getSubject();
        result = result * PRIME + ($subject == null ? 43 : $subject.hashCode());
        final Object $out_trade_no = this.getOut_trade_no();
        result = result * PRIME + ($out_trade_no == null ? 43 : $out_trade_no.hashCode());
        final Object $hy_bill_no = this.getHy_bill_no();
        result = result * PRIME + ($hy_bill_no == null ? 43 : $hy_bill_no.hashCode());
        final Object $out_refund_no = this.getOut_refund_no();
        result = result * PRIME + ($out_refund_no == null ? 43 : $out_refund_no.hashCode());
        final Object $hy_refund_no = this.getHy_refund_no();
        result = result * PRIME + ($hy_refund_no == null ? 43 : $hy_refund_no.hashCode());
        final Object $channel_refund_no = this.getChannel_refund_no();
        result = result * PRIME + ($channel_refund_no == null ? 43 : $channel_refund_no.hashCode());
        // An amount enters as its raw int value, so a total_fee of 100 adds exactly 100 after the
        // multiply by 59, and an amount of 0 adds nothing.
        result = result * PRIME + this.getTotal_fee();
        result = result * PRIME + this.getReal_fee();
        result = result * PRIME + this.getRefund_fee();
        result = result * PRIME + this.getReal_refund_fee();
        final Object $channel_return_msg = this.getChannel_return_msg();
        result = result * PRIME + ($channel_return_msg == null ? 43 : $channel_return_msg.hashCode());
        final Object $refund_status = this.getRefund_status();
        result = result * PRIME + ($refund_status == null ? 43 : $refund_status.hashCode());
        return result;
    }

    /**
     * Lists every field declared here by name. Unset strings print as null and unset amounts as 0,
     * and the inherited return and error fields are left out.
     */
    public String toString() {
        return "HyQueryRefundOrderRespVO(version=" + this.getVersion() + ", app_id=" + this.getApp_id() + ", mch_uid=" + this.getMch_uid() + ", isv_app_id=" + this.getIsv_app_id() + ", isv_mch_uid=" + this.getIsv_mch_uid() + ", subject=" + this.getSubject() + ", out_trade_no=" + this.getOut_trade_no() + ", hy_bill_no=" + this.getHy_bill_no() + ", out_refund_no=" + this.getOut_refund_no() + ", hy_refund_no=" + this.getHy_refund_no() + ", channel_refund_no=" + this.getChannel_refund_no() + ", total_fee=" + this.getTotal_fee() + ", real_fee=" + this.getReal_fee() + ", refund_fee=" + this.getRefund_fee() + ", real_refund_fee=" + this.getReal_refund_fee() + ", channel_return_msg=" + this.getChannel_return_msg() + ", refund_status=" + this.getRefund_status() + ")";
    }

}
