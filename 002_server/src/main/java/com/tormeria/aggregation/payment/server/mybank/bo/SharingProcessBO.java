/*
 * Carries one order's merchant order number and third-party payment number together with its
 * MyBankSharingBO sharing data.
 */
package com.tormeria.aggregation.payment.server.mybank.bo;

import lombok.Data;

@Data
public class SharingProcessBO {
    /**
     * 商户订单号
     */
    private String outTradeNo;
    /**
     * 第三方支付订单号
     */
    private String payNum;
    /**
     * 分账数据
     */
    private MyBankSharingBO myBankSharingBO;
}
