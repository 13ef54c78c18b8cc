/*
 * Request object holding three string identifiers for looking up a pay bill; Lombok @Data
 * generates its accessors, equals, hashCode and toString, and Swagger annotations describe each
 * field.
 */
package com.tormeria.aggregation.payment.server.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * pay-service Request
 */
@Data
public class GetPayBillReqDTO {

     /**
     * 支付交易号
     */
    @ApiModelProperty(value = "支付交易号")
    private String tradeNo;
     /**
     * 商户订单号
     */
    @ApiModelProperty(value = "商户订单号  " +
            "注：支付交易号不能同时为空，如果同时存在优先取trade_no")
    private String outTradeNo;

    @ApiModelProperty(value = "平台交易号")
    private String dealTradeNo;

}
