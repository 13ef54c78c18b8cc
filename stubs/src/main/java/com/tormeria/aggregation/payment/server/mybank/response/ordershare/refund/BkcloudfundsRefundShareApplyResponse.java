/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class
 * BkcloudfundsRefundShareApplyResponse, which no registry serves. Written from its callers in this
 * project (mybank/business/MybankProfitSharing), called members only. XmlConverter maps the
 * answer's <response> element onto the holder and its <body> onto the model.
 */
package com.tormeria.aggregation.payment.server.mybank.response.ordershare.refund;

import com.tormeria.aggregation.payment.server.mybank.MybankResponse;
import com.tormeria.aggregation.payment.server.mybank.domain.model.ordershare.refund.BkcloudfundsRefundShareApplyResponseModel;

/**
 * 退分账申请 answer.
 */
public class BkcloudfundsRefundShareApplyResponse extends MybankResponse {

    private BkcloudfundsRefundShareApply bkcloudfundsRefundShareApply;

    public BkcloudfundsRefundShareApply getBkcloudfundsRefundShareApply() {
        return bkcloudfundsRefundShareApply;
    }

    public static class BkcloudfundsRefundShareApply {

        private BkcloudfundsRefundShareApplyResponseModel bkcloudfundsRefundShareApplyResponseModel;

        public BkcloudfundsRefundShareApplyResponseModel getBkcloudfundsRefundShareApplyResponseModel() {
            return bkcloudfundsRefundShareApplyResponseModel;
        }
    }
}
