package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.math.BigDecimal;

/**
 * 退款查询返回类
 */
@ApiModel("退款查询出参")
@Data
public class ResponseQueryRefundOrderVo {

    /**
     * 商户订单号
     */
    @ApiModelProperty(value = "商户订单号")
    private String outTradeNo;

    /**
     * 支付交易号
     */
    @ApiModelProperty(value = "支付交易号")
    private String TradeNo;

    /**
     * 退款请求号
     */
    @ApiModelProperty(value = "退款请求号")
    private String outRequestNo;

    /**
     * 退款单号
     */
    @ApiModelProperty(value = "退款单号")
    private String refundNo;

    /**
     * 退款时间
     */
    @ApiModelProperty(value = "退款时间")
    private String gmtRefundPay;

    /**
     * 商户订单总金额
     */
    @ApiModelProperty(value = "商户订单总金额")
    private BigDecimal totalAmount;

    /**
     * 退款金额
     */
    @ApiModelProperty(value = "退款金额")
    private BigDecimal refundAmount;


    /**
     * 返回码
     */
    @ApiModelProperty(value = "返回码")
    private String returnCode;

    /**
     * 返回码描述
     */
    @ApiModelProperty(value = "返回码描述")
    private String returnMsg;

    /**
     * 业务返回码
     */
    @ApiModelProperty(value = "业务返回码")
    private String subCode;


    /**
     * 业务返回码描述
     */
    @ApiModelProperty(value = "业务返回码描述")
    private String subMsg;

}
