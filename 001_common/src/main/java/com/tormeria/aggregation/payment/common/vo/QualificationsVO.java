/*
 * Carries a pair of special-qualification strings; Lombok generates accessors,
 * equals/hashCode/toString and a builder, so instances are assembled through the builder.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Builder;
import lombok.Data;

/**
 * @Description: 特殊资质
 */
@Builder
@Data
@ApiModel("特殊资质")
public class QualificationsVO {

    @ApiModelProperty("qualifications")
    private String qualifications;

    @ApiModelProperty("qualificationsCopy")
    private String qualificationsCopy;
}
