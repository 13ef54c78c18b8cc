/*
 * Looks up the refund of an order that is identified by any one of the channel, merchant or
 * platform trade numbers.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 查询退款订单入参：三个单号任填其一
 */
@Data
@ApiModel(value = "查询退款订单入参")
public class RequestQueryRefundOrderVo {

    @ApiModelProperty("支付交易号")
    private String tradeNo;

    /**
     * By its description, tradeNo takes priority when both tradeNo and this field are filled.
     */
    @ApiModelProperty("商户订单号  注：支付交易号不能同时为空，如果同时存在优先取trade_no")
    private String outTradeNo;

    @ApiModelProperty("平台交易号")
    private String dealTradeNo;
}
