/*
 * Carries one reconciliation summary as plain data with no logic of its own: a reconciliation
 * date, batch number, channel and result, then matching amount-and-count pairs for the channel
 * side, the platform side and the differences between them, split into trade, payment and refund.
 * Amounts are BigDecimal and counts are boxed Integer, so any field left unset reads as null
 * rather than zero.
 */
package com.tormeria.aggregation.payment.common.model;

import io.swagger.annotations.ApiModel;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Lombok generates accessors, toString, equals and hashCode here; by default equals and hashCode
 * compare only the fields declared in this class, not those inherited from BaseEntity.
 */
@Data
@ApiModel("对账聚合表")
public class ReconciliationPolymerization extends BaseEntity implements Serializable {
    /**
     * 对账时间
     */
    private String contrastDate;
    /**
     * 批次号
     */
    private String batchNumber;

    /**
     * 渠道
     */
    private String channel;


    /**
     * 对账结果
     */
    private String results;

    /**
     * 平台对账总金额
     */
    private BigDecimal contrastAmount;

    /**
     * 对账笔数
     */
    private Integer contrastCount;

    /**
     * 错账总金额
     */
    private BigDecimal errorAmount;

    /**
     * 错账笔数
     */
    private Integer errorCount;


    /**
     * 交易差错总额
     */
    private BigDecimal tradeAmountPoor;

    /**
     * 交易差错笔数
     */
    private Integer tradeCountPoor;


    /**
     * 交易缴费差错总额
     */
    private BigDecimal payAmountPoor;

    /**
     * 交易缴费笔数
     */
    private Integer payCountPoor;


    /**
     * 交易退款差错总额
     */
    private BigDecimal refundAmountPoor;

    /**
     * 交易退款笔数
     */
    private Integer refundCountPoor;


    /**
     * 渠道交易总金额
     */
    private BigDecimal channelTradeAmount;

    /**
     * 渠道交易笔数
     */
    private Integer channelTradeCount;

    /**
     * 渠道缴费总金额
     */
    private BigDecimal channelPayAmount;

    /**
     * 渠道缴费笔数
     */
    private Integer channelPayCount;

    /**
     * 渠道退款总金额
     */
    private BigDecimal channelRefundAmount;

    /**
     * 渠道退款笔数
     */
    private Integer channelRefundCount;

    /**
     * 渠道总手续费
     */
    private BigDecimal channelPoundage;

    /**
     * 平台交易总金额
     */
    private BigDecimal platformTradeAmount;

    /**
     * 平台交易笔数
     */
    private Integer platformTradeCount;

    /**
     * 平台缴费总金额
     */
    private BigDecimal platformPayAmount;

    /**
     * 平台缴费笔数
     */
    private Integer platformPayCount;

    /**
     * 平台退款总金额
     */
    private BigDecimal platformRefundAmount;

    /**
     * 平台退款笔数
     */
    private Integer platformRefundCount;

    /**
     * 申请人code
     */
    private String applyCode;

    /**
     * 未处理错账笔数
     */
    private Integer untreatedErrorCount;

    /**
     * A fixed value stops Java serialization from deriving one from the class shape, so adding
     * fields keeps older serialized instances readable.
     */
    private static final long serialVersionUID = 1L;
}
