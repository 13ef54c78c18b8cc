/*
 * Input for creating an application. It has no id, key, IP list, status or review state, so
 * copying by property name leaves those PayApply fields untouched.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 新增应用入参；同名属性会拷贝到应用
 */
@Data
@ApiModel("新增应用")
public class PayApplyReqVO {

    @ApiModelProperty("应用名称")
    private String applyName;

    @ApiModelProperty("应用编码")
    private String applyCode;

    @ApiModelProperty("应用类型")
    private String applyType;

    @ApiModelProperty("公司id")
    private Long companyId;

    @ApiModelProperty("备注")
    private String remark;
}
