/*
 * Carries a merchant id and a goods name as a query value. Lombok generates the accessors, a
 * builder, and no-arg and all-args constructors.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@ApiModel(value = "美好北京，西安查询")
public class GoodsVO {

    @ApiModelProperty(value = "merchantId")
    private String merchantId;

    @ApiModelProperty(value = "goodsName")
    private String goodsName;
}
