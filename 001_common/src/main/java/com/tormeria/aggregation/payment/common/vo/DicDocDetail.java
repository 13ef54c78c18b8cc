/*
 * One entry in the region dictionary. parentCode points to the enclosing region's code, so the
 * entries link up into a tree.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 地域字典数据
 */
@Data
@ApiModel("地域字典")
public class DicDocDetail {

    @ApiModelProperty("地域编码")
    private String code;

    @ApiModelProperty("地域名称")
    private String name;

    @ApiModelProperty("上一级地域编码")
    private String parentCode;
}
