/*
 * Pairs a payment product name with its code for responses.
 */
package com.tormeria.aggregation.payment.common.vo;

import lombok.Data;

@Data
public class PayWayResponse {

    /**
     * 产品名称
     */
    private String wayName;


    /**
     *  产品编码
     */
    private String wayCode;

}
