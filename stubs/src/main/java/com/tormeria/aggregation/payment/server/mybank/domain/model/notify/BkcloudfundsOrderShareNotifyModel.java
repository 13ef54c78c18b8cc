/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class
 * BkcloudfundsOrderShareNotifyModel, which no registry serves. Written from its callers in this
 * project (BkcloudfundsOrderShareNotifyServiceImpl), called members only. Filled and read field by
 * field by internal.parser.xml.XmlConverter (element name = field name, first letter upper-case).
 */
package com.tormeria.aggregation.payment.server.mybank.domain.model.notify;

/**
 * 分账结果通知 body.
 */
public class BkcloudfundsOrderShareNotifyModel {

    /** 外部分账流水号 */
    private String outTradeNo;
    /** 网商支付订单号 */
    private String relateOrderNo;
    /** 分账金额 (分) */
    private String totalAmount;
    /** 分账状态, "SUCCESS" when done */
    private String status;
    /** 错误码 */
    private String errorCode;
    /** 错误描述 */
    private String errorDesc;
    /** 分账日期 */
    private String shareDate;

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getRelateOrderNo() {
        return relateOrderNo;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getStatus() {
        return status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public String getShareDate() {
        return shareDate;
    }
}
