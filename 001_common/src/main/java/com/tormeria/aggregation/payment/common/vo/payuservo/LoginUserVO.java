/*
 * Credentials for login or password change. userName may be either an email address or a phone
 * number.
 */
package com.tormeria.aggregation.payment.common.vo.payuservo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 用户登录/修改密码入参
 */
@Data
@ApiModel("用户登录")
public class LoginUserVO {

    @ApiModelProperty("用户名(邮箱或手机号)")
    private String userName;

    @ApiModelProperty("密码")
    private String passWord;
}
