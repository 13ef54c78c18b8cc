/*
 * Holds a payment statistics response: a list of per-entry statistics plus per-channel summaries
 * for WeChat, Alipay, UnionPay and aggregated payment. Each summary is a share, an amount or a
 * count, kept as text, for payments and for refunds.
 */
package com.tormeria.aggregation.payment.common.vo.datastatistics;

import java.util.List;

import lombok.Data;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString. Since every figure is a
 * String, whoever fills it chooses the number and percentage format.
 */
@Data
public class PayDataStatisticsResp {

    /**结果**/
    private List<PaySataStatistics> result;


    /**微信支付方式占比**/
    private String wechatPercentage;

    /**支付宝支付方式占比**/
    private String aliPercentage;

    /**银联支付方式占比**/
    private String ylPercentage;



    /**聚合支付方式占比**/
    private String aggregationPercentage;

    /**微信支付金额**/
    private String wechatSumPayPrices;

    /**支付宝支付金额**/
    private String aliSumPayPrices;

    /**聚合支付金额**/
    private String aggregationSumPayPrices;


    /**微信支付数量**/
    private String wechatSumPayNum;

    /**支付宝支付数量**/
    private String aliSumPayNum;

    /**银联支付数量**/
    private String ylSumPayNum;

    /**聚合支付数量**/
    private String aggregationSumNum;


    /**微信退款金额**/
    private String wechatSumRefundPrices;

    /**支付宝退款金额**/
    private String aliSumRefundPrices;

    /**聚合退款金额**/
    private String aggregationSumRefundPrices;



    /**微信退款数量**/
    private String wechatSumRefundNum;

    /**支付宝退款条数**/
    private String aliSumRefundNum;

    /**聚合退款数量**/
    private String aggregationSumRefundNum;

}
