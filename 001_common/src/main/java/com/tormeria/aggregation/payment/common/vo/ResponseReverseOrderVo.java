package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 撤销交易订单出参
 */
@ApiModel("撤销交易订单出参")
@Data
public class ResponseReverseOrderVo {
    /**
     * 返回code
     */
    @ApiModelProperty(value = "返回code")
    private String resultCode;

    /**
     * 返回消息
     */
    @ApiModelProperty(value = "返回消息")
    private String resultMsg;

    /**
     * 支付交易号
     */
    @ApiModelProperty(value = "支付交易号")
    private String tradeNo;

    /**
     * 商户订单号
     */
    @ApiModelProperty(value = "商户订单号")
    private String outTradeNo;
}
