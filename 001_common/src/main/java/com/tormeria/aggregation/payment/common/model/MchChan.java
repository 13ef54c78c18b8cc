/*
 * Links one merchant to one payment channel, with a type, a free-form parameter string and the
 * merchant's identifier on the payment platform. Lombok supplies the accessors, and equals and
 * hashCode ignore BaseEntity fields.
 */
package com.tormeria.aggregation.payment.common.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 商户渠道
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ApiModel("商户渠道参数")
public class MchChan extends BaseEntity {

    /**
     * 商户id
     */
    @ApiModelProperty("商户id")
    private Long mchId;

    private String mchName;

    /**
     * Also lacks a Swagger description.
     */
    private String mchCode;

    /**
     * 渠道id
     */
    @ApiModelProperty("渠道id")
    private Long chanId;

    /**
     * Also lacks a Swagger description.
     */
    private String chanCode;

    /**
     * 类型
     */
    @ApiModelProperty("类型")
    private String type;

    /**
     * 参数
     */
    @ApiModelProperty("参数")
    private String param;

    /**
     * 支付平台商户标识
     */
    @ApiModelProperty("支付平台商户标识")
    private String merchantsMark;

}
