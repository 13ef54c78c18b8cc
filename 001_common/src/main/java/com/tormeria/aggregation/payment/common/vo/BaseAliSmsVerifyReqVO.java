/*
 * Holds what a client submits to check an SMS verification code, with Lombok @Data accessors and
 * Swagger annotations documenting each field.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 阿里短信验证
 */
@Data
@ApiModel("阿里短信验证")
public class BaseAliSmsVerifyReqVO {

    @ApiModelProperty("【必填】6位纯数字验证码 ")
    private String authCode;

    @ApiModelProperty("【必填】每条短信的唯一key")
    private String authKey;

    @ApiModelProperty("【选填】验证完成后是否删除redis中的短信验证码记录，若不删除则不填写，反之则填写大写字母D")
    private String operate;

    @ApiModelProperty("【选填】是否需要验证接收验证码手机号与提交的手机号是否一致，不需验证则不填写")
    private String phoneNum;
}
