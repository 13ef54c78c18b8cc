/*
 * Input for creating an H5 payment order, with optional QR-payment extension fields.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Data
public class RequestCreateOrderH5VO {
    @ApiModelProperty("商户订单号")
    @NotBlank(message = "商户订单号不能为空")
    private String outTradeNo;

    @ApiModelProperty("支付渠道")
    @NotNull(message = "支付渠道不能为空")
    private String payChannel;

    //二维码支付扩展
    private String qrPayChannel;


    private String qrPayType;

}
