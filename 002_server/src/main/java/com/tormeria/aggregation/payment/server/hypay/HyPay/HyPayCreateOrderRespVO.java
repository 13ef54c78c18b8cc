/*
 * Holds the fields returned by the payment gateway after a unified order-creation call, on top of
 * whatever it inherits from HyPublicParameRespVO. It only carries data between the gateway
 * response and the code that reads it. The payment links and parameters it carries, such as
 * code_url, hy_pay_url and hy_mini_pay_params, are what a caller would use to start the payment.
 */
package com.tormeria.aggregation.payment.server.hypay.HyPay;

import io.swagger.annotations.ApiModel;
import lombok.Data;

/**
 * Lombok builds the accessors from the field names as they stand, so callers must use
 * getOut_trade_no or setHy_pay_url. Every field is a String, including total_fee, so the amount
 * stays text here.
 */
@Data
@ApiModel("汇元统一下单响应参数")
public class HyPayCreateOrderRespVO extends HyPublicParameRespVO {

    /**
     * 微信申请的公众号APPID，支付宝账号
     */
    private String app_id;

    /**
     * 商户微信openid，支付宝userid
     */
    private String mch_uid;

    /**
     * 商户微信公众号APPID，支付宝落地用户userid
     */
    private String isv_app_id;

    /**
     * 商户微信公众号对应用户的openid，支付宝落地用户pid
     */
    private String isv_mch_uid;

    /**
     * 支付方式
     */
    private String channel_type;

    /**
     * 商户系统单号（唯一）
     */
    private String out_trade_no;

    /**
     * 汇元支付单号
     */
    private String hy_bill_no;

    /**
     * 支付标识ID
     */
    private String hy_pay_id;

    /**
     * 描述
     */
    private String subject;

    /**
     * 订单金额
     */
    private String total_fee;

    /**
     * 厂商编号
     */
    private String company;

    /**
     * 商户数据包
     */
    private String attach;

    /**
     * 下单URL地址
     */
    private String code_url;

    /**
     * 汇元支付链接
     */
    private String hy_pay_url;

    /**
     * 微信js授权支付链接
     */
    private String hy_js_auth_pay_url;

    /**
     * 微信小程序支付参数
     */
    private String hy_mini_pay_params;

    /**
     * H5聚合产品合同号
     */
    private String hy_contract_no;

    /**
     * 业务扩展参数
     */
    private String hy_extend_params;


}
