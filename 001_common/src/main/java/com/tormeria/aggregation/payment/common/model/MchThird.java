package com.tormeria.aggregation.payment.common.model;

import lombok.Data;

/**
 * 第三方商户信息
 */
@Data
public class MchThird extends BaseEntity {
    /**
     * 平台商户id
     */
    private Long platformMchId;
    /**
     * 商户名称
     */
    private String mchName;
    /**
     * 商户编号
     */
    private String mchCode;
    /**
     * 子商户号
     */
    private String mchNum;

    /**
     * 第三方配置
     */
    private String config;

    /**
     * 第三方平台类型
     */
    private String thirdType;
  /**
     * 商户类型
     */
    private String mchType;
}
