/*
 * Carries a settlement bank account's details as a Lombok-generated bean with a builder and
 * Swagger documentation, where bean validation rejects null in five required fields.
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
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ApiModel("结算银行账户")
public class SettlementBankAccountVO extends BaseEntity {

    @ApiModelProperty(value = "uuid")
    private String uuid;

    /**
     * NotNull rejects only null, so an empty or blank string passes, and these checks apply only
     * when a validator runs on the object.
     */
    @ApiModelProperty(value = "账户类型")
    @NotNull(message = "账户类型不能为空")
    private String bankAccountType;

    /**
     * Held as a String rather than a boolean, so nothing here limits which values it accepts.
     */
    @ApiModelProperty(value = "是否同名账户")
    private String isSameAccount;
    
    @ApiModelProperty(value = "开户名称")
    @NotNull(message = "开户名称不能为空")
    private String accountName;

    @ApiModelProperty(value = "开户银行")
    @NotNull(message = "开户银行不能为空")
    private String accountBank;

    @ApiModelProperty(value = "开户银行省市")
    @NotNull(message = "开户银行省市不能为空")
    private String bankAddressCode;

    @ApiModelProperty(value = "开户银行联行号")
    private String bankBranchId;

    @ApiModelProperty(value = "开户银行全称")
    private String bankName;

    @ApiModelProperty(value = "银行账号")
    @NotNull(message = "银行账号不能为空")
    private String accountNumber;

    @ApiModelProperty(value = "开户支行省")
    private String province;

    @ApiModelProperty(value = "开户支行市")
    private String city;

    @ApiModelProperty(value = "开户支行")
    private String accountBranch;
    
    @ApiModelProperty(value = "开户支行名称")
    private String accountBranchName;

    @ApiModelProperty(value = "类型")
    private String type;

}
