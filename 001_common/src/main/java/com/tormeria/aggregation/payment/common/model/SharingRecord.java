/*
 * Holds one profit-sharing record for a payment order, linking the local and third-party payment
 * numbers, sharing numbers and refund numbers with the amount, merchant code, status, timestamps,
 * callback address and failure reason.
 */
package com.tormeria.aggregation.payment.common.model;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString; amount is a BigDecimal in yuan, dates
 * are plain strings, and status and execution are integer codes.
 */
@Data
public class SharingRecord extends BaseEntity {

    /**
     * 订单号(支付流水)
     */
    private String outTradeNo;

    /**
     * 三方支付流水号
     */
    private String tradeNo;

    /**
     * 分账单号
     */
    private String shareTradeNo;

    /**
     * 三方分账单号
     */
    private String thirdShareTradeNo;

    /**
     * 退款分账单号
     */
    private String refundOutTradeNo;

    /**
     * 退款三方分账单号
     */
    private String refundThirdShareNo;

    /**
     * 分账金额（单位：元）
     */
    private BigDecimal amount;

    /**
     * 商户编码
     */
    private String mchCode;

    /**
     * 分账类型
     */
    private String shareType;

    /**
     * 分账状态
     */
    private Integer shareStatus;

    /**
     * 分账时间
     */
    private String shareDate;

    /**
     * 退款时间
     */
    private String refundDate;

    /**
     * 回调地址
     */
    private String sharingNotifyUrl;

    /**
     * 分账是否执行
     */
    private Integer execution;

    /**
     * 分账失败原因
     */
    private String failReason;

}
