/*
 * Carries an email verification request (code, unique key and address), with Lombok @Data
 * accessors.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class BaseEmailVerifyReqVO {

    @ApiModelProperty("【必填】验证码 ")
    private String authCode;

    @ApiModelProperty("【必填】唯一key")
    private String authKey;

    @ApiModelProperty("邮箱地址")
    private String mailAddress;
}
