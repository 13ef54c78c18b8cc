/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class
 * BkcloudfundsOrderShareResponseModel, which no registry serves. Written from its callers in this
 * project (mybank/business/MybankProfitSharing), called members only. Filled and read field by
 * field by internal.parser.xml.XmlConverter (element name = field name, first letter upper-case).
 */
package com.tormeria.aggregation.payment.server.mybank.domain.model.ordershare;

import com.tormeria.aggregation.payment.server.mybank.domain.RespInfo;

/**
 * 订单分账 (bkcloudfunds order.share) response body.
 */
public class BkcloudfundsOrderShareResponseModel {

    /** 应答信息 */
    private RespInfo respInfo;
    /** 外部分账流水号 */
    private String outTradeNo;
    /** 网商分账单号 */
    private String shareOrderNo;

    public RespInfo getRespInfo() {
        return respInfo;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getShareOrderNo() {
        return shareOrderNo;
    }
}
