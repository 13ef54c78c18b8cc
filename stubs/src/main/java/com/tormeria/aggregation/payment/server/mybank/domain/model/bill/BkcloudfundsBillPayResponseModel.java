/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class BkcloudfundsBillPayResponseModel,
 * which no registry serves. Written from its callers in this project (addition/MybankAddition),
 * called members only. Filled and read field by field by internal.parser.xml.XmlConverter (element
 * name = field name, first letter upper-case).
 */
package com.tormeria.aggregation.payment.server.mybank.domain.model.bill;

import com.tormeria.aggregation.payment.server.mybank.domain.RespInfo;

/**
 * 云资金单笔支付 (bkcloudfunds bill.pay) response body.
 */
public class BkcloudfundsBillPayResponseModel {

    /** 应答信息 */
    private RespInfo respInfo;
    /** 网商订单号 */
    private String orderNo;

    public RespInfo getRespInfo() {
        return respInfo;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
