/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class
 * BkcloudfundsBillpayPlatformDepositNotifyModel, which no registry serves. Written from its
 * callers in this project (BkcloudfundsBillpayPlatformDepositNotifyServiceImpl), called members
 * only. Filled and read field by field by internal.parser.xml.XmlConverter (element name = field
 * name, first letter upper-case).
 */
package com.tormeria.aggregation.payment.server.mybank.domain.model.notify;

/**
 * 平台入账通知 body.
 */
public class BkcloudfundsBillpayPlatformDepositNotifyModel {

    /** 外部交易号 */
    private String outTradeNo;

    public String getOutTradeNo() {
        return outTradeNo;
    }
}
