/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class
 * BkcloudfundsRefundShareNotifyModel, which no registry serves. Written from its callers in this
 * project (BkcloudfundsRefundShareNotifyServiceImpl), called members only. Filled and read field
 * by field by internal.parser.xml.XmlConverter (element name = field name, first letter
 * upper-case).
 */
package com.tormeria.aggregation.payment.server.mybank.domain.model.notify;

/**
 * 退分账通知 body.
 */
public class BkcloudfundsRefundShareNotifyModel {

    /** 外部退分账流水号 */
    private String outTradeNo;
    /** 网商支付订单号 */
    private String relateOrderNo;
    /** 网商退分账单号 */
    private String shareRefundOrderNo;
    /** 退分账日期 */
    private String shareRefundDate;

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getRelateOrderNo() {
        return relateOrderNo;
    }

    public String getShareRefundOrderNo() {
        return shareRefundOrderNo;
    }

    public String getShareRefundDate() {
        return shareRefundDate;
    }
}
