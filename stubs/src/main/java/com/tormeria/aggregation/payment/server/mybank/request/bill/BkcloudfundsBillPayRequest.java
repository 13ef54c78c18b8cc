/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class BkcloudfundsBillPayRequest, which
 * no registry serves. Written from its callers in this project (addition/MybankAddition), called
 * members only.
 */
package com.tormeria.aggregation.payment.server.mybank.request.bill;

import com.tormeria.aggregation.payment.server.mybank.MybankRequest;
import com.tormeria.aggregation.payment.server.mybank.domain.model.bill.BkcloudfundsBillPayRequestModel;
import com.tormeria.aggregation.payment.server.mybank.response.bill.BkcloudfundsBillPayResponse;

/**
 * 云资金单笔支付. Function ant.mybank.bkcloudfunds.bill.pay; DefaultMybankClient writes the body model into the request document.
 */
public class BkcloudfundsBillPayRequest implements MybankRequest<BkcloudfundsBillPayResponse> {

    private final String appId;

    private BkcloudfundsBillPayRequestModel requestBody;

    public BkcloudfundsBillPayRequest(String appId) {
        this.appId = appId;
    }

    @Override
    public String getApiFunction() {
        return "ant.mybank.bkcloudfunds.bill.pay";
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
    public BkcloudfundsBillPayRequestModel getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(BkcloudfundsBillPayRequestModel requestBody) {
        this.requestBody = requestBody;
    }

    @Override
    public Class<BkcloudfundsBillPayResponse> getResponseClass() {
        return BkcloudfundsBillPayResponse.class;
    }
}
