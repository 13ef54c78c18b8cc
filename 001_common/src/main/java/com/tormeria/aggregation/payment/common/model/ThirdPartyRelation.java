/*
 * Maps an application to third-party identifiers, keeping the apply code and channel alongside
 * hyUid, hyLoginNumber, wxAppid, hyApplyId and hyApplyKey.
 */
package com.tormeria.aggregation.payment.common.model;

import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString; every field is a plain String.
 */
@Data
public class ThirdPartyRelation extends BaseEntity {

    /**
     * 备注
     */
    private String remark;

    /**
     * 申请的代码
     */
    private String applyCode;

    /**
     * 授权码
     */
    private String hyUid;

    /**
     * login-number
     */
    private String hyLoginNumber;

    /**
     * login-appid
     */
    private String wxAppid;

    /**
     * 申请的id
     */
    private String hyApplyId;

    /**
     * 申请的渠道：微信
     */
    private String applyChannel;

    /**
     * 申请的key
     */
    private String hyApplyKey;

    /**
     * 关系描述
     */
    private String relationDescribe;

}
