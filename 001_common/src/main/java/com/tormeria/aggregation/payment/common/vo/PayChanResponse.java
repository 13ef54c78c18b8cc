/*
 * Pairs a payment channel code with its name for responses.
 */
package com.tormeria.aggregation.payment.common.vo;

import lombok.Data;

@Data
public class PayChanResponse {

    /**
     * 支付通道编码
     */
    private String chanCode;

    /**
     * 支付渠道名称
     */
    private String chanName;
}
