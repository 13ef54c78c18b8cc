/*
 * Request body for sending an email. Address, subject and business code are required, and param
 * supplies named values for the mail template.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Map;

@Data
public class BaseEmailReqVO {

    @ApiModelProperty("【必填】邮箱地址")
    private String mailAddress;

    @ApiModelProperty("【必填】邮件主题")
    private String subject;

    @ApiModelProperty("【必填】业务编码")
    private String businessCode;

    @ApiModelProperty("邮件模板参数")
    private Map<String, String> param;
}
