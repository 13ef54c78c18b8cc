/*
 * Input for saving a merchant: code, name, the owning application by applyCode, remark and status.
 * It has no id field.
 */
package com.tormeria.aggregation.payment.common.vo.mchvo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 保存商户入参；同名属性会拷贝到商户
 */
@Data
@ApiModel("保存商户")
public class RequestMchVo {

    @ApiModelProperty("商户编码")
    private String code;

    @ApiModelProperty("商户名称")
    private String name;

    @ApiModelProperty("应用编码")
    private String applyCode;

    @ApiModelProperty("备注")
    private String remark;

    @ApiModelProperty("状态")
    private Integer status;
}
