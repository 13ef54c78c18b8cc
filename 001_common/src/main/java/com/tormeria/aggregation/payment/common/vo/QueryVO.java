/*
 * Holds one row of the fee-rate settlement-rule lookup table: rule id, rule text and applicable
 * industry, all plain strings, with Lombok-generated accessors and builder.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Builder;
import lombok.Data;

/**
 * @Description: 费率结算规则对照表查询
 */
@Builder
@Data
@ApiModel("费率结算规则对照表查询")
public class QueryVO {

    @ApiModelProperty("settlementRulesId")
    private String settlementRulesId;

    @ApiModelProperty("settlementRules")
    private String settlementRules;

    @ApiModelProperty("applicableIndustry")
    private String applicableIndustry;

}
