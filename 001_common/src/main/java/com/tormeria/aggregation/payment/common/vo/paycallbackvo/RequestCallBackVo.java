/*
 * Carries merchant and service codes and names, payment and refund notify URLs and a status.
 * Lombok @Data generates accessors.
 */
package com.tormeria.aggregation.payment.common.vo.paycallbackvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class RequestCallBackVo {
    @ApiModelProperty(value = "商户编码")
    private String mchCode;
    @ApiModelProperty(value = "商户名称")
    private String mchName ;
    @ApiModelProperty(value = "服务编码")
    private String serviceCode;
    @ApiModelProperty(value = "服务名")
    private String serviceName;
    @ApiModelProperty(value = "支付回调地址")
    private String payNotifyUrl;
    @ApiModelProperty(value = "退款回调地址")
    private String refundNotifyUrl;
    @ApiModelProperty(value = "状态")
    private int status;

}
