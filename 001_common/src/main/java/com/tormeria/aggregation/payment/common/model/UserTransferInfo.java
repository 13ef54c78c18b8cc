/*
 * Links a user's phone number to their openid under one merchant number. It does not extend
 * BaseEntity, so it carries its own database-assigned id.
 */
package com.tormeria.aggregation.payment.common.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;

/**
 * <p>
 * 转账用户信息
 * </p>
 */
@Data
public class UserTransferInfo {

    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 手机号
     */
    private String phone;

    /**
     * 用户openid
     */
    private String openId;

    /**
     * 商户号
     */
    private String merchantNum;
}
