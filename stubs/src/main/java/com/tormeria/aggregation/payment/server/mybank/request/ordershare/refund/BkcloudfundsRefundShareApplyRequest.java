/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class
 * BkcloudfundsRefundShareApplyRequest, which no registry serves. Written from its callers in this
 * project (mybank/business/MybankProfitSharing), called members only.
 */
package com.tormeria.aggregation.payment.server.mybank.request.ordershare.refund;

import com.tormeria.aggregation.payment.server.mybank.MybankRequest;
import com.tormeria.aggregation.payment.server.mybank.domain.model.ordershare.refund.BkcloudfundsRefundShareApplyRequestModel;
import com.tormeria.aggregation.payment.server.mybank.response.ordershare.refund.BkcloudfundsRefundShareApplyResponse;

/**
 * 退分账申请. Function ant.mybank.bkcloudfunds.refund.share.apply; DefaultMybankClient writes the body model into the request document.
 */
public class BkcloudfundsRefundShareApplyRequest implements MybankRequest<BkcloudfundsRefundShareApplyResponse> {

    private final String appId;

    private BkcloudfundsRefundShareApplyRequestModel requestBody;

    public BkcloudfundsRefundShareApplyRequest(String appId) {
        this.appId = appId;
    }

    @Override
    public String getApiFunction() {
        return "ant.mybank.bkcloudfunds.refund.share.apply";
    }

    @Override
    public String getApiVersion() {
        return "1.0.0";
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public BkcloudfundsRefundShareApplyRequestModel getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(BkcloudfundsRefundShareApplyRequestModel requestBody) {
        this.requestBody = requestBody;
    }

    @Override
    public Class<BkcloudfundsRefundShareApplyResponse> getResponseClass() {
        return BkcloudfundsRefundShareApplyResponse.class;
    }
}
