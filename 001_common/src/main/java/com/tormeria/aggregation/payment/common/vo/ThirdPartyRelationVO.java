/*
 * Carries one third-party relation record: a Long id plus string fields for the apply code, user,
 * login account, WeChat appid, apply id, channel, apply key and description.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates accessors, equals, hashCode and toString; the all-args constructor takes fields
 * in declaration order, id first and relationDescribe last.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@ApiModel
public class ThirdPartyRelationVO  {

    /***
    *描述: 主键id
    */
    @ApiModelProperty(value="主键id")
    protected Long id;
    /**
     * 申请code
     */
    private String applyCode;
    /**
     * 互医用户id
     */
    private String hyUid;
    /**
     * 互医用户登陆账号
     */
    private String hyLoginNumber;
    /**
     * 微信appid
     */
    private String wxAppid;
    /**
     * 互医业务申请id
     */
    private String hyApplyId;
    /**
     * 申请渠道
     */
    private String applyChannel;
    /**
     * 互医申请秘钥
     */
    private String hyApplyKey;
    /**
     * 关联描述
     */
    private String relationDescribe;
}
