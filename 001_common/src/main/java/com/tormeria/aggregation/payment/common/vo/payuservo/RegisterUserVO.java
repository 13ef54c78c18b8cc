/*
 * Sign-up input. username, password and mobile match PayUser fields, companyName matches the
 * company, and name has no PayUser counterpart.
 */
package com.tormeria.aggregation.payment.common.vo.payuservo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 用户注册入参；同名属性会拷贝到用户和公司
 */
@Data
@ApiModel("用户注册")
public class RegisterUserVO {

    @ApiModelProperty("用户名(邮箱)")
    private String username;

    @ApiModelProperty("密码")
    private String password;

    @ApiModelProperty("手机号")
    private String mobile;

    @ApiModelProperty("姓名")
    private String name;

    @ApiModelProperty("公司名称")
    private String companyName;
}
