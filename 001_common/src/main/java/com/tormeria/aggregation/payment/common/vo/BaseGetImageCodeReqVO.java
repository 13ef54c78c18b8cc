package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class BaseGetImageCodeReqVO {

    /**
     * The same type must be sent again when the image code is verified.
     */
    @ApiModelProperty("【必填】图形验证码类型")
    private String type;
}
