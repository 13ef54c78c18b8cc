package com.tormeria.aggregation.payment.common.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 支付回调地址
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ApiModel("支付回调地址")
public class PayCallback extends BaseEntity {

    /**
     * 商户编码
     */
    @ApiModelProperty("商户编码")
    private String mchCode;

    /**
     * 商户名称
     */
    @ApiModelProperty("商户名称")
    private String mchName;

    /**
     * 服务编码
     */
    @ApiModelProperty("服务编码")
    private String serviceCode;

    /**
     * 服务订单编码
     */
    @ApiModelProperty("服务订单编码")
    private String serviceOrderCode;

    /**
     * 服务名
     */
    @ApiModelProperty("服务名")
    private String serviceName;

    /**
     * 支付回调地址
     */
    @ApiModelProperty("支付回调地址")
    private String payNotifyUrl;

    /**
     * 退款回调地址
     */
    @ApiModelProperty("退款回调地址")
    private String refundNotifyUrl;
}
