/*
 * Adds the row's id and status to the inherited save fields. callSuper=true makes equals and
 * hashCode also compare the inherited fields.
 */
package com.tormeria.aggregation.payment.common.vo.mchparamvo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 商户渠道参数：保存入参的字段加上主键和状态，参数以 WxPayParam 展开
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ResponseMchParamPageVo extends RequestSaveMchParamVo {
    @ApiModelProperty(value = "主键")
    private Long id;
    @ApiModelProperty(value = "状态")
    private Integer status;
}
