package com.tormeria.aggregation.payment.common.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 支付用户
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ApiModel("支付用户")
public class PayUser extends BaseEntity {

    /**
     * 用户名(邮箱)
     */
    @ApiModelProperty("用户名")
    private String username;

    /**
     * 密码
     */
    @ApiModelProperty("密码")
    private String password;

    /**
     * 手机号
     */
    @ApiModelProperty("手机号")
    private String mobile;

    /**
     * 用户uuid
     */
    @ApiModelProperty("用户uuid")
    private String uuid;

    /**
     * 角色id
     */
    @ApiModelProperty("角色id")
    private Long roleId;

    /**
     * 公司id
     */
    @ApiModelProperty("公司id")
    private Long companyId;

}
