/*
 * Carries a super administrator's contact and identity details as a Swagger-documented value
 * object that extends BaseEntity, with Lombok supplying the accessors, constructors and a builder.
 * The name, mobile phone and email fields are marked @NotNull, which takes effect only when a
 * validator checks the object and still lets empty strings through.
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

/**
 * The Lombok builder and all-args constructor cover only the eight fields declared here, so they
 * do not set any state inherited from BaseEntity.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
@ApiModel(value = "超级管理员信息")
public class SuperAdministratorInformationVO extends BaseEntity {

    /**
     * UUID
     */
    @ApiModelProperty("uuid")
    private String uuid;

    /**
     * 超级管理员姓名
     */
    @ApiModelProperty(value = "超级管理员姓名")
    @NotNull(message = "超级管理员姓名不能为空")
    private String contactName;
    /**
     * 超级管理员身份证件号码
     */
    @ApiModelProperty(value = "超级管理员身份证件号码")
    private String contactIdNumber;
    /**
     * 超级管理员微信openid
     */
    @ApiModelProperty(value = "超级管理员微信openid")
    private String openid;
    /**
     * 联系手机
     */
    @ApiModelProperty(value = "联系手机")
    @NotNull(message = "联系手机不能为空")
    private String mobilePhone;
    /**
     * 联系邮箱
     */
    @ApiModelProperty(value = "联系邮箱")
    @NotNull(message = "联系邮箱不能为空")
    private String contactEmail;

    /**
     * 超级管理员身份
     */
    @ApiModelProperty(value = "超级管理员身份")
    private String identity;


    /**
     * 类型
     */
    @ApiModelProperty(value = "类型")
    private String type;

}
