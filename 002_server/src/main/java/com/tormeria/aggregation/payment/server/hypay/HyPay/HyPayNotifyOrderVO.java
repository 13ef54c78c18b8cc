/*
 * Holds the fields of a payment notification for an order and reuses the same HyPublicParameRespVO
 * base as the order-creation response. It adds a trade status, a payment time and a sign field,
 * and stores both amounts as int.
 */
package com.tormeria.aggregation.payment.server.hypay.HyPay;

import lombok.Data;

/**
 * total_fee and real_vol are int counts of fen, so 1000 means 10.00 yuan. They read as 0 rather
 * than null when a notification omits them.
 */
@Data
public class HyPayNotifyOrderVO extends HyPublicParameRespVO {

    /**
     * 版本号
     */
    private String version;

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
     * 描述
     */
    private String subject;

    /**
     * 商户系统单号（唯一）
     */
    private String out_trade_no;

    /**
     * 汇元支付单号
     */
    private String hy_bill_no;

    /**
     * 支付方式
     */
    private String channel_type;

    /**
     * 交易金额，单位（分）
     */
    private int total_fee;

    /**
     * 用户实际支付金额，单位（分）
     */
    private int real_vol;

    /**
     * 交易状态
     */
    private String trade_status;

    /**
     * 支付时间
     */
    private String time_end;

    /**
     * 商户数据包
     */
    private String attach;

    /**
     * 优惠金额
     */
    private String meta_option;

    /**
     * 营销活动
     */
    private String pay_option;

    /**
     * 签名
     */
    private String sign;

}
