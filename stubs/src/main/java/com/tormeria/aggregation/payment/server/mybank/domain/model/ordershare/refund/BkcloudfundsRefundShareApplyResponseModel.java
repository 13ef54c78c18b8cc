/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class
 * BkcloudfundsRefundShareApplyResponseModel, which no registry serves. Written from its callers in
 * this project (mybank/business/MybankProfitSharing), called members only. Filled and read field
 * by field by internal.parser.xml.XmlConverter (element name = field name, first letter
 * upper-case).
 */
package com.tormeria.aggregation.payment.server.mybank.domain.model.ordershare.refund;

import com.tormeria.aggregation.payment.server.mybank.domain.RespInfo;

/**
 * 退分账申请 (bkcloudfunds refund.share.apply) response body.
 */
public class BkcloudfundsRefundShareApplyResponseModel {

    /** 应答信息 */
    private RespInfo respInfo;

    public RespInfo getRespInfo() {
        return respInfo;
    }
}
