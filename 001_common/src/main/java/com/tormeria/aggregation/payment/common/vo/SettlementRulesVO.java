/*
 * Carries a merchant onboarding settlement rule as a data object. Lombok generates accessors,
 * equals/hashCode/toString, a no-arg constructor, an all-args constructor over the fields declared
 * here, and a builder. Swagger annotations describe each field for the API model.
 */
package com.tormeria.aggregation.payment.common.vo;

import com.tormeria.aggregation.payment.common.model.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ApiModel(value = "结算规则")
public class SettlementRulesVO extends BaseEntity {

    @ApiModelProperty(value = "uuid")
    private String uuid;

    @ApiModelProperty(value = "入驻结算规则ID")
    @NotNull(message = "入驻结算规则ID不能为空")
    private String settlementId;

    @ApiModelProperty(value = "是否上传资质图片")
    @NotNull(message = "是否上传资质图片")
    private String qualificationType;

    @ApiModelProperty(value = "特殊资质")
    private String qualifications;

    @ApiModelProperty(value = "qualificationsMedia")
    private String qualificationsMedia;

    @ApiModelProperty(value = "特殊资质图片")
    private String qualificationsCopy;

    @ApiModelProperty(value = "qualificationsCopyMedia")
    private String qualificationsCopyMedia;

    @ApiModelProperty(value = "优惠费率活动")
    private String activitiesId;

    @ApiModelProperty(value = "优惠费率活动值")
    private String activitiesRate;

    @ApiModelProperty(value = "优惠费率活动补充材料")
    private String activitiesAdditions;

    @ApiModelProperty(value = "类型")
    private String type;


}
