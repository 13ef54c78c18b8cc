/*
 * Collects the inputs for one payment-order creation and turns them into a request object for
 * WeChat Pay or Alipay. A constructor copies the caller's order view into a held
 * RequestCreateOrderBO and stores the channel extras. Each builder method then delegates to that
 * holder, adding an expiry time computed at call time for WeChat, or the notify and return URLs
 * for some Alipay requests. The two argument constructors fill different field sets, and each
 * builder reads only some fields, so fields a constructor leaves unset reach the builders as null.
 * Equality, hashing and the text form cover all nine instance fields.
 */
package com.tormeria.aggregation.payment.server.bo;

import com.alipay.api.request.AlipayTradePagePayRequest;
import com.alipay.api.request.AlipayTradePayRequest;
import com.alipay.api.request.AlipayTradePrecreateRequest;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.server.utils.DateUtils;
import com.tormeria.aggregation.payment.server.wxpay.wxbo.WxPayMicropayRequestBO;
import com.github.binarywang.wxpay.bean.request.WxPayUnifiedOrderRequest;

import java.util.Date;

import org.springframework.beans.BeanUtils;

/**
 * 封装请求创建订单传递参数
 */
public class PayCreateOrderBO {

    /**
     * Minutes added to the current time for the WeChat unified-order expiry in
     * getWxPayUnifiedOrderRequest, 35 here.
     */
    public static final int ADD_MINUTES = 35;
    /**
     * Shorter offset, 5 minutes, used only by getWxPayMicropayRequest for barcode payments.
     */
    public static final int MICROPAY_MINUTES = 5;
    /** 用户请求ip */
    private String requestIp;
    /** 异步回调地址 */
    private String notifyUrl;
    /** 阿里同步跳转地址 */
    private String returnUrl;
    /** 交易订单号 */
    private String dealTradeNo;
    /** 交易流水号 */
    private String outTradeNo;
    /** 微信支付参数 */
    private WxPayParam wxPayParam;
    /** 微信扫描支付订单 */
    private WxPayUnifiedOrderRequest orderRequest;
    /** 微信条码支付/刷卡支付 */
    private WxPayMicropayRequestBO micropayRequest;

    /**
     * Holds the order data copied from the request view; every builder method dereferences it, so
     * it must be non-null before any builder is called.
     */
    private RequestCreateOrderBO createOrderBO;

    /**
     * Starts with an empty RequestCreateOrderBO so builders never meet a null holder; all other
     * fields stay null until their setters are called.
     */
    public PayCreateOrderBO() {
        createOrderBO = new RequestCreateOrderBO();
    }

    /**
     * Alipay-style constructor: sets notifyUrl, returnUrl and outTradeNo, and leaves requestIp,
     * dealTradeNo and wxPayParam null.
     */
    public PayCreateOrderBO(RequestCreateOrderVo createOrderVo, String notifyUrl, String returnUrl, String outTradeNo) {
        this.createOrderBO = new RequestCreateOrderBO();
        // Spring copies each readable property of the view into the writable property of the same
        // name on the holder; a null view makes it throw IllegalArgumentException before any field
        // is assigned.
        BeanUtils.copyProperties(createOrderVo, createOrderBO);
        this.notifyUrl = notifyUrl;
        this.returnUrl = returnUrl;
        this.outTradeNo = outTradeNo;
    }

    /**
     * WeChat-style constructor: sets wxPayParam, requestIp and dealTradeNo, and leaves notifyUrl,
     * returnUrl and outTradeNo null.
     */
    public PayCreateOrderBO(RequestCreateOrderVo createOrderVo, WxPayParam wxPayParam, String requestIp, String dealTradeNo) {
        this.createOrderBO = new RequestCreateOrderBO();
        BeanUtils.copyProperties(createOrderVo, createOrderBO);
        this.requestIp = requestIp;
        this.dealTradeNo = dealTradeNo;
        this.wxPayParam = wxPayParam;
    }

    /**
     * The expiry is computed when this method runs, not at construction, so each call yields a
     * fresh 35-minute window; the pattern gives a 14-digit year-to-second string, which the holder
     * uses with the client IP and dealTradeNo to build the unified order.
     */
    public WxPayUnifiedOrderRequest getWxPayUnifiedOrderRequest(){
        Date timeExpire = DateUtils.dateAddMinutes(new Date(), ADD_MINUTES);
        String orderTimeExpire = DateUtils.dateToString(timeExpire, "yyyyMMddHHmmss");

        WxPayUnifiedOrderRequest createOrderVO = createOrderBO.getWxPayCreateOrder(requestIp, orderTimeExpire, dealTradeNo);
        return createOrderVO;
    }

    /**
     * Same steps as the unified-order builder, but with the 5-minute window, and wxPayParam is
     * passed on to the holder as well.
     */
    public WxPayMicropayRequestBO getWxPayMicropayRequest() {
        Date timeExpire = DateUtils.dateAddMinutes(new Date(), MICROPAY_MINUTES);
        String orderTimeExpire = DateUtils.dateToString(timeExpire, "yyyyMMddHHmmss");

        WxPayMicropayRequestBO micropayOrder = createOrderBO.getWxMicropayOrder(wxPayParam, requestIp, orderTimeExpire, dealTradeNo);
        return micropayOrder;
    }

    /**
     * The holder builds the page-pay request keyed by dealTradeNo; both callback URLs are then set
     * on it, and null URLs are passed through unchanged.
     */
    public AlipayTradePagePayRequest getAliPayPageRequest() {
        AlipayTradePagePayRequest aliPayPageCreateOrder = createOrderBO.getAliPayPageCreateOrder(dealTradeNo);
        aliPayPageCreateOrder.setNotifyUrl(notifyUrl);
        aliPayPageCreateOrder.setReturnUrl(returnUrl);
        return aliPayPageCreateOrder;
    }

    /**
     * Same steps as the page-pay builder, but produces a precreate request.
     */
    public AlipayTradePrecreateRequest getAliPrecreateRequest() {
        AlipayTradePrecreateRequest precreateCreateOrder = createOrderBO.getAliPayPrecreateCreateOrder(dealTradeNo);
        precreateCreateOrder.setNotifyUrl(notifyUrl);
        precreateCreateOrder.setReturnUrl(returnUrl);

        return precreateCreateOrder;
    }

    /**
     * Unlike the other two Alipay builders, this one is keyed by outTradeNo and sets no notify or
     * return URL on the request.
     */
    public AlipayTradePayRequest getAliMicropayRequest(){
        AlipayTradePayRequest aliMicropayOrder = createOrderBO.getAliMicropayOrder(outTradeNo);
        return aliMicropayOrder;
    }

    /** 用户请求ip */
    public String getRequestIp() {
        return this.requestIp;
    }

    /** 异步回调地址 */
    public String getNotifyUrl() {
        return this.notifyUrl;
    }

    /** 阿里同步跳转地址 */
    public String getReturnUrl() {
        return this.returnUrl;
    }

    /** 交易订单号 */
    public String getDealTradeNo() {
        return this.dealTradeNo;
    }

    /** 交易流水号 */
    public String getOutTradeNo() {
        return this.outTradeNo;
    }

    /** 微信支付参数 */
    public WxPayParam getWxPayParam() {
        return this.wxPayParam;
    }

    /** 微信扫描支付订单 */
    public WxPayUnifiedOrderRequest getOrderRequest() {
        return this.orderRequest;
    }

    /** 微信条码支付/刷卡支付 */
    public WxPayMicropayRequestBO getMicropayRequest() {
        return this.micropayRequest;
    }

    public RequestCreateOrderBO getCreateOrderBO() {
        return this.createOrderBO;
    }

    /** 用户请求ip */
    public void setRequestIp(final String requestIp) {
        this.requestIp = requestIp;
    }

    /** 异步回调地址 */
    public void setNotifyUrl(final String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    /** 阿里同步跳转地址 */
    public void setReturnUrl(final String returnUrl) {
        this.returnUrl = returnUrl;
    }

    /** 交易订单号 */
    public void setDealTradeNo(final String dealTradeNo) {
        this.dealTradeNo = dealTradeNo;
    }

    /** 交易流水号 */
    public void setOutTradeNo(final String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    /** 微信支付参数 */
    public void setWxPayParam(final WxPayParam wxPayParam) {
        this.wxPayParam = wxPayParam;
    }

    /** 微信扫描支付订单 */
    public void setOrderRequest(final WxPayUnifiedOrderRequest orderRequest) {
        this.orderRequest = orderRequest;
    }

    /** 微信条码支付/刷卡支付 */
    public void setMicropayRequest(final WxPayMicropayRequestBO micropayRequest) {
        this.micropayRequest = micropayRequest;
    }

    /**
     * Replacing the holder changes what every later builder call reads; passing null makes each
     * builder throw NullPointerException.
     */
    public void setCreateOrderBO(final RequestCreateOrderBO createOrderBO) {
        this.createOrderBO = createOrderBO;
    }

    /**
     * Compares the nine fields in declaration order and returns false at the first mismatch; two
     * null values count as equal, and nested objects are compared with their own equals.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof PayCreateOrderBO)) return false;
        final PayCreateOrderBO other = (PayCreateOrderBO) o;
        // Asking the other object lets a subclass that overrides canEqual refuse equality with a
        // plain PayCreateOrderBO, which keeps equals symmetric.
        if (!other.canEqual(this)) return false;
        final Object this$requestIp = this.getRequestIp();
        final Object other$requestIp = other.getRequestIp();
        if (this$requestIp == null ? other$requestIp != null : !this$requestIp.equals(other$requestIp)) return false;
        final Object this$notifyUrl = this.getNotifyUrl();
        final Object other$notifyUrl = other.getNotifyUrl();
        if (this$notifyUrl == null ? other$notifyUrl != null : !this$notifyUrl.equals(other$notifyUrl)) return false;
        final Object this$returnUrl = this.getReturnUrl();
        final Object other$returnUrl = other.getReturnUrl();
        if (this$returnUrl == null ? other$returnUrl != null : !this$returnUrl.equals(other$returnUrl)) return false;
        final Object this$dealTradeNo = this.getDealTradeNo();
        final Object other$dealTradeNo = other.getDealTradeNo();
        if (this$dealTradeNo == null ? other$dealTradeNo != null : !this$dealTradeNo.equals(other$dealTradeNo))
            return false;
        final Object this$outTradeNo = this.getOutTradeNo();
        final Object other$outTradeNo = other.getOutTradeNo();
        if (this$outTradeNo == null ? other$outTradeNo != null : !this$outTradeNo.equals(other$outTradeNo))
            return false;
        final Object this$wxPayParam = this.getWxPayParam();
        final Object other$wxPayParam = other.getWxPayParam();
        if (this$wxPayParam == null ? other$wxPayParam != null : !this$wxPayParam.equals(other$wxPayParam))
            return false;
        final Object this$orderRequest = this.getOrderRequest();
        final Object other$orderRequest = other.getOrderRequest();
        if (this$orderRequest == null ? other$orderRequest != null : !this$orderRequest.equals(other$orderRequest))
            return false;
        final Object this$micropayRequest = this.getMicropayRequest();
        final Object other$micropayRequest = other.getMicropayRequest();
        if (this$micropayRequest == null ? other$micropayRequest != null : !this$micropayRequest.equals(other$micropayRequest))
            return false;
        final Object this$createOrderBO = this.getCreateOrderBO();
        final Object other$createOrderBO = other.getCreateOrderBO();
        if (this$createOrderBO == null ? other$createOrderBO != null : !this$createOrderBO.equals(other$createOrderBO))
            return false;
        return true;
    }

    /**
     * Overridden by subclasses that add state, so that equals rejects objects of different kinds
     * in both directions.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof PayCreateOrderBO;
    }

    /**
     * Folds the fields into the result in the same order as equals, with multiplier 59 and 43 for
     * null. With every field null, the first two steps give 1*59+43=102 and 102*59+43=6061. Int
     * overflow simply wraps.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $requestIp = this.getRequestIp();
        result = result * PRIME + ($requestIp == null ? 43 : $requestIp.hashCode());
        final Object $notifyUrl = this.getNotifyUrl();
        result = result * PRIME + ($notifyUrl == null ? 43 : $notifyUrl.hashCode());
        final Object $returnUrl = this.getReturnUrl();
        result = result * PRIME + ($returnUrl == null ? 43 : $returnUrl.hashCode());
        final Object $dealTradeNo = this.getDealTradeNo();
        result = result * PRIME + ($dealTradeNo == null ? 43 : $dealTradeNo.hashCode());
        final Object $outTradeNo = this.getOutTradeNo();
        result = result * PRIME + ($outTradeNo == null ? 43 : $outTradeNo.hashCode());
        final Object $wxPayParam = this.getWxPayParam();
        result = result * PRIME + ($wxPayParam == null ? 43 : $wxPayParam.hashCode());
        final Object $orderRequest = this.getOrderRequest();
        result = result * PRIME + ($orderRequest == null ? 43 : $orderRequest.hashCode());
        final Object $micropayRequest = this.getMicropayRequest();
        result = result * PRIME + ($micropayRequest == null ? 43 : $micropayRequest.hashCode());
        final Object $createOrderBO = this.getCreateOrderBO();
        result = result * PRIME + ($createOrderBO == null ? 43 : $createOrderBO.hashCode());
        return result;
    }

    /**
     * Prints every field through its getter, including the callback URLs and client IP; nested
     * objects appear through their own toString, and null fields print as "null".
     */
    @Override
    public String toString() {
        return "PayCreateOrderBO(requestIp=" + this.getRequestIp() + ", notifyUrl=" + this.getNotifyUrl() + ", returnUrl=" + this.getReturnUrl() + ", dealTradeNo=" + this.getDealTradeNo() + ", outTradeNo=" + this.getOutTradeNo() + ", wxPayParam=" + this.getWxPayParam() + ", orderRequest=" + this.getOrderRequest() + ", micropayRequest=" + this.getMicropayRequest() + ", createOrderBO=" + this.getCreateOrderBO() + ")";
    }
}
