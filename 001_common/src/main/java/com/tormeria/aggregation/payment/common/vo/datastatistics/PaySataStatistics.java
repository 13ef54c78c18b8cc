/*
 * Holds one payment statistics record as a plain Lombok @Data bean, so getters, setters, equals,
 * hashCode and toString are generated and no logic lives here. It carries overall payment and
 * refund totals plus per-channel counts, amounts and percentages for the wechat, ali, yl and
 * aggregation prefixes. Totals and percentages are Strings, channel amounts are doubles and counts
 * are ints, so callers must convert between them; nothing here checks that channel figures add up
 * to the totals.
 */
package com.tormeria.aggregation.payment.common.vo.datastatistics;

import java.util.Date;

import lombok.Data;

/**
 * @Description 支付数据统计
 */
@Data
public class PaySataStatistics {

    /**
     * Primitive int, so an unset id reads as 0 rather than null, as do every count field.
     */
    private int id;

    /**
     * 申请编号
     */
    private String applyCode;

    /**
     * 统计日期
     */
    private Date statisticsDate;

    /**
     * 统计时期
     */
    private String dataTime;

    /**
     * 支付金额
     */
    private String payPrices;

    /**
     * 退款金额
     */
    private String refundPrices;

    /**
     * 支付笔数
     */
    private int payCount;

    /**
     * 退款笔数
     */
    private int refundCount;

    /**
     * 微信支付笔数
     */
    private int wechatPayCount;

    /**
     * 支付宝支付笔数
     */
    private int aliPayCount;

    /**
     * 银联支付笔数
     */
    private int ylPayCount;

    /**
     * 微信退款笔数
     */
    private int wechatRefundCount;

    /**
     * 支付宝退款笔数
     */
    private int aliRefundCount;

    /**
     * 银联退款笔数
     */
    private int ylRefundCount;

    /**
     * 支付宝支付百分比
     */
    private String aliPercentage;

    /**
     * 微信支付百分比
     */
    private String wechatPercentage;
    /**
     * 银联支付百分比
     */
    private String ylPercentage;

    /**
     * 聚合支付百分比
     */
    private String aggregationPercentage;


    /**
     * 聚合支付笔数
     */
    private int aggregationPayCount;

    /**
     * 聚合退款笔数
     */
    private int aggregationRefundCount;

    /**
     * 微信支付金额
     */
    private double wechatPayPrice;

    /**
     * 微信退款金额
     */
    private double wechatRefundPrice;

    /**
     * 支付宝支付金额
     */
    private double aliPayPrice;

    /**
     * 支付宝退款金额
     */
    private double aliRefundPrice;

    /**
     * 银联支付金额
     */
    private double ylPayPrice;

    /**
     * 银联退款金额
     */
    private double ylRefundPrice;

    /**
     * 聚合支付金额
     */
    private double aggregationPayPrice;

    /**
     * 聚合退款金额
     */
    private double aggregationRefundPrice;
}
