package com.tormeria.aggregation.payment.common.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 支付渠道
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ApiModel("支付渠道")
public class PayChan extends BaseEntity {

    /**
     * 渠道编码
     */
    @ApiModelProperty("渠道编码")
    private String code;

    /**
     * 渠道名称
     */
    @ApiModelProperty("渠道名称")
    private String name;

}
