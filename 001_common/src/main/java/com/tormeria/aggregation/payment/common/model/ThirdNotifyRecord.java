/*
 * Stores one third-party notification, keyed by source type and payment order number, with the
 * merchant identities.
 */
package com.tormeria.aggregation.payment.common.model;

import lombok.Data;

/**
 * The raw parameters stay a single string in param.
 */
@Data
public class ThirdNotifyRecord extends BaseEntity {

    /**
     * 来源类型
     */
    private String type;

    /**
     * 支付流水号
     */
    private String outTradeNo;

    /**
     * 商户号
     */
    private String outMarkId;

    /**
     * 三方商户号
     */
    private String thirdMarkId;

    /**
     * 商户名称
     */
    private String markName;

    /**
     * 参数
     */
    private String param;
}
