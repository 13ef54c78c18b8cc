package com.tormeria.aggregation.payment.common.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 商户
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ApiModel("商户")
public class PayMch extends BaseEntity {

    /**
     * 商户编码
     */
    @ApiModelProperty("商户编码")
    private String code;

    /**
     * 商户名称
     */
    @ApiModelProperty("商户名称")
    private String name;

    /**
     * 应用编码
     */
    @ApiModelProperty("应用编码")
    private String applyCode;

    /**
     * 备注
     */
    @ApiModelProperty("备注")
    private String remark;

}
