/*
 * Plain data holder for a payment callback: product, merchant and an integer payment status.
 */
package com.tormeria.aggregation.payment.common.vo.paycallbackvo;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for all four fields.
 */
@Data
public class PayCallBackVo {
    /**
     * 商品名称
     */
    private String serviceName;
    /**
     * 商品编码
     */
    private String serviceCode;

    /**
     * 商户名称
     * */
    private String mchName;

    /**
     * 支付状态
     */
    private int status;
}
