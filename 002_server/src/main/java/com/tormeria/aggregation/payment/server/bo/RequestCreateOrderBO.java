/*
 * Holds a caller's payment request and turns it into one of five channel request objects: a WeChat
 * unified order, a WeChat micropay, or an Alipay page-pay, precreate or barcode-pay request.
 * Callers set the fields first, then call one builder, passing the trade number to send. Every
 * builder reads actuallyAmount, so it must be non-null. The WeChat builders and Alipay barcode pay
 * also pack serviceCode, an identifier (applyCode, or mchCode when applyCode is blank) and payType
 * into one string through MapToJsonUtils.
 */
package com.tormeria.aggregation.payment.server.bo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.api.request.AlipayTradePagePayRequest;
import com.alipay.api.request.AlipayTradePayRequest;
import com.alipay.api.request.AlipayTradePrecreateRequest;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.tormeria.aggregation.payment.common.vo.DiscountVo;
import com.tormeria.aggregation.payment.server.utils.MapToJsonUtils;
import com.tormeria.aggregation.payment.server.wxpay.wxbo.WxPayMicropayRequestBO;
import com.github.binarywang.wxpay.bean.request.BaseWxPayRequest;
import com.github.binarywang.wxpay.bean.request.WxPayUnifiedOrderRequest;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 第三方请求发起一笔支付时所需的参数
 */
@Data
@Component
public class RequestCreateOrderBO {

    private static final Logger log = LoggerFactory.getLogger(RequestCreateOrderBO.class);

    /**
     * 支付的渠道(即微信或者支付宝)
     */
    private String payChannel;

    /**
     * 支付类型(公众号支付，扫码支付...)
     */
    private String payType;

    /**
     * 商户代码
     */
    private String mchCode;

    /**
     * 业务编码
     */
    private String serviceCode;

    /**
     * 用户号，微信扫码时为用户的OpenId，支付宝扫码时为用户支付宝账号
     */
    @ApiModelProperty(value = "")
    private String userSign;

    /**
     * 子商户公众号对应的用户openId，如不是子商户这个字段可以为空
     * 仅服务商模式下的公众号支付需要
     */
    private String subUserSign;

    /**
     * 第三方平台交易唯一索引，商户号+订单标题+流水号
     */
    private String outTradeNo;

    /**
     * 总计金额，必填，单位元
     */
    private BigDecimal totalAmount;
    /**
     * 实付金额，必填，单位元
     */
    private BigDecimal actuallyAmount;
    /**
     * 订单标题
     */
    private String productInfo;
    /**
     * 优惠信息
     */
    private DiscountVo discountVo;
    /**
     * 付款码，数字，如果是小程序付款码支付则为空
     */
    private String authCode;

    /**
     * 签名
     */
    private String sign;

    /**
     * 签名随机字符串
     */
    private String nonceStr;
    /**
     * 支付结果回调地址，已验证过是否合格，只有外部服务不走统一回调时使用
     */
    private String payNotifyUrl;

    /**
     * 外部申请的业务代码
     */
    private String applyCode;

    /**
     * 创建微信预支付订单
     *
     * @return 微信预支付BO
     */
    public WxPayUnifiedOrderRequest getWxPayCreateOrder(String requestIp,String timeExpire, String dealTradeNo) {
        //商品描述，必填
        String body = this.productInfo;
        //实收金额，需将元转位分，必需是Integer类型
        Integer amout = BaseWxPayRequest.yuanToFen(actuallyAmount.toString());
        //信息验证，需要将mhc字段作为attach 参数传递过去
        //如果有applyCode字段,则校验使用applyCode，
        String attach = MapToJsonUtils.mapInitAndToJsonString(this.serviceCode, StringUtils.isBlank(this.applyCode) ? this.mchCode : this.applyCode, this.payType);
        //仅服务商模式下的公众号支付需要
        String subOpenid = this.subUserSign;
        // userSign is passed as the payer openid; subUserSign above fills subOpenid, used only in
        // service-provider mode.
        String openid = this.userSign;
        //非必填，扫码支付时使用
        String productId = this.outTradeNo;
        // The order number sent is the caller's dealTradeNo, while this object's own outTradeNo
        // goes only into productId. totalFee is in fen, so an actuallyAmount of 12.34 becomes
        // 1234.
        WxPayUnifiedOrderRequest build = WxPayUnifiedOrderRequest.newBuilder().body(body).outTradeNo(dealTradeNo).totalFee(amout).attach(attach).subOpenid(subOpenid)
                .openid(openid).productId(productId).timeExpire(timeExpire).spbillCreateIp(requestIp).build();
        return build;
    }

    /**
     * 创建微信付款码支付订单
     *
     * @return 微信付款码支付BO
     */
    public WxPayMicropayRequestBO getWxMicropayOrder(WxPayParam wxPayParam,String requestIp,String timeExpire, String dealTradeNo) {
        //商品描述，必填
        String body = this.productInfo;
        //实收金额，需将元转位分，必需是Integer类型
        Integer amout = BaseWxPayRequest.yuanToFen(actuallyAmount.toString());
        //信息验证，需要将mhc字段作为attach 参数传递过去
        //如果有applyCode字段,则校验使用applyCode，
        String attach = MapToJsonUtils.mapInitAndToJsonString(this.serviceCode, StringUtils.isBlank(this.applyCode) ? this.mchCode : this.applyCode, this.payType);
        // Micropay sends the scanned authCode and no openid, so the payer comes from the code
        // rather than from userSign.
        WxPayMicropayRequestBO build = WxPayMicropayRequestBO.newBuilder().body(body).outTradeNo(dealTradeNo).totalFee(amout).attach(attach)
                .timeExpire(timeExpire).spbillCreateIp(requestIp).authCode(authCode).build();
        // Merchant account, key and appid come from the wxPayParam argument, not from this
        // object's fields.
        build.setMchId(wxPayParam.getMchAccount());
        build.setPublicKey(wxPayParam.getMchPublicKey());
        build.setAppid(wxPayParam.getAppId());
        /* 签名类型为MD5 */
        build.setSignType("MD5");
        // A random UUID with its hyphens removed gives a 32-character hex nonce.
        build.setNonceStr(UUID.randomUUID().toString().replaceAll("-", ""));
        //子商户号
        if (null == wxPayParam.getSubMchId() || "".equals(wxPayParam.getSubMchId().trim())) {
            // A null or whitespace-only sub-merchant id is set to null rather than kept as a blank
            // string.
            build.setSubMchId(null);
        } else {
            // A non-blank id is passed exactly as given, with no trimming.
            build.setSubMchId(wxPayParam.getSubMchId());
        }
        //子商户appid
        if (null == wxPayParam.getSubAppId() || "".equals(wxPayParam.getSubAppId().trim())) {
            // The sub-appid uses the same rule: null or whitespace-only becomes null, and anything
            // else is passed unchanged.
            build.setSubAppId(null);
        } else {
            build.setSubAppId(wxPayParam.getSubAppId());
        }

        // The returned object already has its sign type and nonce set, and its sub ids are
        // normalized.
        return build;
    }

    /**
     * 创建支付宝网页支付订单
     *
     * @return 支付宝预支付BO
     */
    public AlipayTradePagePayRequest getAliPayPageCreateOrder(String dealTradeNo) {
        AlipayTradePagePayRequest alipayRequest = new AlipayTradePagePayRequest();
        // 封装请求支付信息
        Map<String, Object> map = new HashMap<>();
        // Alipay builds its request from a map of its field names, serialized to JSON as the
        // bizContent string.
        map.put("out_trade_no", dealTradeNo);
        map.put("product_code", "FAST_INSTANT_TRADE_PAY");
        // Unlike WeChat, Alipay takes the amount in yuan as text, so 12.34 is sent as "12.34".
        map.put("total_amount", this.actuallyAmount.toString());
        map.put("subject", this.productInfo);
        // This body is the raw serviceCode, with none of the packed identifier data used by
        // barcode pay.
        map.put("body", this.serviceCode);
        alipayRequest.setBizContent(JSONObject.toJSONString(map));

        return alipayRequest;
    }

    /**
     * 创建支付宝预支付订单
     *
     * @return 支付宝预支付BO
     */
    public AlipayTradePrecreateRequest getAliPayPrecreateCreateOrder(String dealTradeNo) {
        AlipayTradePrecreateRequest alipayRequest = new AlipayTradePrecreateRequest();
        // 封装请求支付信息
        Map<String, Object> map = new HashMap<>();
        map.put("out_trade_no", dealTradeNo);
        // The amount is sent as yuan text, the same as in page pay.
        map.put("total_amount", this.actuallyAmount.toString());
        map.put("subject", this.productInfo);
        map.put("body", this.serviceCode);
        // 该笔订单允许的最晚付款时间，逾期将关闭交易。
        map.put("timeout_express", "90m");
        // This precreate request carries a fixed 90-minute payment window set just above, after
        // which the trade closes.
        alipayRequest.setBizContent(JSON.toJSONString(map));

        return alipayRequest;
    }


    /**
     * 创建支付宝付款码支付订单
     *
     * @return 支付宝付款码支付BO
     */
    public AlipayTradePayRequest getAliMicropayOrder(String outTradeNo) {
        AlipayTradePayRequest alipayRequest = new AlipayTradePayRequest();
        // 封装请求支付信息
        Map<String, Object> map = new HashMap<>();
        // The parameter outTradeNo shadows the field of the same name, so the caller's value is
        // sent, not this object's.
        map.put("out_trade_no", outTradeNo);
        map.put("scene", "bar_code");
        map.put("auth_code", authCode);
        map.put("total_amount", this.actuallyAmount.toString());
        map.put("subject", this.productInfo);
        // The body carries the same packed string as the WeChat attach: applyCode when it is not
        // blank, otherwise mchCode.
        map.put("body", MapToJsonUtils.mapInitAndToJsonString(this.serviceCode, StringUtils.isBlank(this.applyCode) ? this.mchCode : this.applyCode, this.payType));
        // 该笔订单允许的最晚付款时间，逾期将关闭交易。
        map.put("timeout_express", "5m");
        // Barcode pay gets the shortest window of the Alipay builders, 5 minutes, set just above.
        alipayRequest.setBizContent(JSON.toJSONString(map));

        return alipayRequest;
    }
}
