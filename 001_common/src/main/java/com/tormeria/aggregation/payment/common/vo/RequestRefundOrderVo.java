/*
 * Refund request. It names the application, merchant, channel and order, gives the order total and
 * the amount to refund, the callback address for the result, and a signature.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.math.BigDecimal;


/**
 * 退款入参
 */
@Data
@ApiModel(value = "退款入参")
public class RequestRefundOrderVo {

    @ApiModelProperty(value = "应用编码")
    private String applyCode;

    @ApiModelProperty(value = "商户编码")
    private String mchCode;

    @ApiModelProperty(value = "支付渠道")
    private String payChannel;

    @ApiModelProperty(value = "商户订单号")
    private String outTradeNo;

    @ApiModelProperty(value = "平台交易号")
    private String dealTradeNo;

    @ApiModelProperty(value = "订单总金额")
    private BigDecimal totalAmount;

    /**
     * This amount is kept apart from totalAmount, so the two can differ, as in a partial refund.
     */
    @ApiModelProperty(value = "退款金额")
    private BigDecimal refundAmount;

    /**
     * The refund outcome is reported to this address.
     */
    @ApiModelProperty(value = "退款结果回调地址")
    private String refundNotifyUrl;

    @ApiModelProperty(value = "签名")
    private String sign;
}
