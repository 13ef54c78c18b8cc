/*
 * Holds one reconciliation record: its date, batch, channel and result, the channel's and the
 * platform's trade, payment and refund amounts and counts, and the differences and error totals
 * between them. Lombok's @Data generates the accessors, equals, hashCode and toString. By Lombok's
 * default, equals and hashCode ignore the fields inherited from BaseEntity. The Swagger
 * annotations only label fields for API documentation.
 */
package com.tormeria.aggregation.payment.common.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.math.BigDecimal;

/**
 * @description: 对账表
 */
@ApiModel("对账表")
@Data
public class Reconciliation extends BaseEntity {

    /**
     * The date is a plain String, and no format is checked here.
     */
    @ApiModelProperty(value = "对账日期")
    private String contrastDate;

    @ApiModelProperty(value = "对账批次")
    private String batchNumber;

    @ApiModelProperty(value = "对账渠道")
    private String channel;

    @ApiModelProperty(value = "对账结果")
    private String results;

    /**
     * Unset BigDecimal amounts stay null, unlike the int counts, so code that sums or compares
     * amounts must handle null.
     */
    @ApiModelProperty(value = "对账金额")
    private BigDecimal contrastAmount;

    /**
     * As a primitive int, an unset count reads as 0 and cannot be told apart from a real zero.
     */
    @ApiModelProperty(value = "对账笔数")
    private int contrastCount;

    @ApiModelProperty(value = "差错金额")
    private BigDecimal errorAmount;

    @ApiModelProperty(value = "差错笔数")
    private int errorCount;

    @ApiModelProperty(value = "待处理差错笔数")
    private int untreatedErrorCount;

    /**
     * Each difference is stored as given; nothing in this class derives it from the channel and
     * platform fields below.
     */
    @ApiModelProperty(value = "交易金额差")
    private BigDecimal tradeAmountPoor;

    @ApiModelProperty(value = "交易单数差")
    private int tradeCountPoor;

    @ApiModelProperty(value = "支付金额差")
    private BigDecimal payAmountPoor;

    @ApiModelProperty(value = "支付单数差")
    private int payCountPoor;

    @ApiModelProperty(value = "退款金额差")
    private BigDecimal refundAmountPoor;

    @ApiModelProperty(value = "退款单数差")
    private int refundCountPoor;

    @ApiModelProperty(value = "渠道交易金额")
    private BigDecimal channelTradeAmount;

    @ApiModelProperty(value = "渠道交易单数")
    private int channelTradeCount;

    @ApiModelProperty(value = "渠道支付金额")
    private BigDecimal channelPayAmount;

    @ApiModelProperty(value = "渠道支付单数")
    private int channelPayCount;

    @ApiModelProperty(value = "渠道退款金额")
    private BigDecimal channelRefundAmount;

    @ApiModelProperty(value = "渠道退款单数")
    private int channelRefundCount;

    @ApiModelProperty("渠道手续费")
    private BigDecimal channelPoundage;

    @ApiModelProperty(value = "平台交易金额")
    private BigDecimal platformTradeAmount;

    @ApiModelProperty(value = "平台交易单数")
    private int platformTradeCount;

    @ApiModelProperty(value = "平台支付金额")
    private BigDecimal platformPayAmount;

    @ApiModelProperty(value = "平台支付单数")
    private int platformPayCount;

    @ApiModelProperty(value = "平台退款金额")
    private BigDecimal platformRefundAmount;

    @ApiModelProperty(value = "平台退款单数")
    private int platformRefundCount;

    @ApiModelProperty(value = "应用code")
    private String applyCode;

    /**
     * 交易类型
     */
    private String tradeType;
}
