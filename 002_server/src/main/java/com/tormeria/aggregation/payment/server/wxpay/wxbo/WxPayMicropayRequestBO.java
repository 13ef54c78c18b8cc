/*
 * Carries a WeChat payment-code (micropay) request. XStream aliases map each field to its XML tag,
 * and storeMap lists the same values under those names for the parameter map used in signing. The
 * builder is reached through newBuilder().
 */
package com.tormeria.aggregation.payment.server.wxpay.wxbo;

import com.github.binarywang.wxpay.bean.request.BaseWxPayRequest;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 付款码支付请求（提交被扫支付API）：WxJava 的 WxPayMicropayRequest 字段，外加商户密钥 publicKey。
 * publicKey 只用于 WxPay 里的 MD5 签名，不进入请求 XML。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Builder(builderMethodName = "newBuilder")
@NoArgsConstructor
@AllArgsConstructor
@XStreamAlias("xml")
public class WxPayMicropayRequestBO extends BaseWxPayRequest {

    /**
     * 商品描述
     */
    @XStreamAlias("body")
    private String body;

    /**
     * 附加数据
     */
    @XStreamAlias("attach")
    private String attach;

    /**
     * 商户订单号
     */
    @XStreamAlias("out_trade_no")
    private String outTradeNo;

    /**
     * 订单金额，单位分
     */
    @XStreamAlias("total_fee")
    private Integer totalFee;

    /**
     * 终端IP
     */
    @XStreamAlias("spbill_create_ip")
    private String spbillCreateIp;

    /**
     * 交易结束时间 yyyyMMddHHmmss
     */
    @XStreamAlias("time_expire")
    private String timeExpire;

    /**
     * 付款码
     */
    @XStreamAlias("auth_code")
    private String authCode;

    /**
     * 商户密钥，签名用
     */
    @XStreamOmitField
    private String publicKey;

    /**
     * Performs no checks at all, so a request missing out_trade_no, total_fee or auth_code is not
     * stopped here.
     */
    @Override
    protected void checkConstraints() {
        //do nothing
    }

    /**
     * Adds this request's own fields, under their XML tag names, to the parameter map. publicKey
     * is never added, so it is neither signed nor sent.
     */
    @Override
    protected void storeMap(Map<String, String> map) {
        map.put("body", body);
        map.put("attach", attach);
        map.put("out_trade_no", outTradeNo);
        // A missing amount stays null rather than failing on toString.
        map.put("total_fee", totalFee == null ? null : totalFee.toString());
        map.put("spbill_create_ip", spbillCreateIp);
        map.put("time_expire", timeExpire);
        map.put("auth_code", authCode);
    }
}
