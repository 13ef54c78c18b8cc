/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class BkcloudfundsOrderShareRequest,
 * which no registry serves. Written from its callers in this project
 * (mybank/business/MybankProfitSharing), called members only.
 */
package com.tormeria.aggregation.payment.server.mybank.request.ordershare;

import com.tormeria.aggregation.payment.server.mybank.MybankRequest;
import com.tormeria.aggregation.payment.server.mybank.domain.model.ordershare.BkcloudfundsOrderShareRequestModel;
import com.tormeria.aggregation.payment.server.mybank.response.ordershare.BkcloudfundsOrderShareResponse;

/**
 * 订单分账. Function ant.mybank.bkcloudfunds.order.share; DefaultMybankClient writes the body model into the request document.
 */
public class BkcloudfundsOrderShareRequest implements MybankRequest<BkcloudfundsOrderShareResponse> {

    private final String appId;

    private BkcloudfundsOrderShareRequestModel requestBody;

    public BkcloudfundsOrderShareRequest(String appId) {
        this.appId = appId;
    }

    @Override
    public String getApiFunction() {
        return "ant.mybank.bkcloudfunds.order.share";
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
    public BkcloudfundsOrderShareRequestModel getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(BkcloudfundsOrderShareRequestModel requestBody) {
        this.requestBody = requestBody;
    }

    @Override
    public Class<BkcloudfundsOrderShareResponse> getResponseClass() {
        return BkcloudfundsOrderShareResponse.class;
    }
}
