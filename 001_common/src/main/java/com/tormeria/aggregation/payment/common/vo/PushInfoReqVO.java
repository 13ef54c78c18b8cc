/*
 * Names a single target account, either a phone number or an email address.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class PushInfoReqVO {

    @ApiModelProperty("【必填】手机号或邮箱")
    private String account;
}
