/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class BkcloudfundsBillPayResponse,
 * which no registry serves. Written from its callers in this project (addition/MybankAddition),
 * called members only. XmlConverter maps the answer's <response> element onto the holder and its
 * <body> onto the model.
 */
package com.tormeria.aggregation.payment.server.mybank.response.bill;

import com.tormeria.aggregation.payment.server.mybank.MybankResponse;
import com.tormeria.aggregation.payment.server.mybank.domain.model.bill.BkcloudfundsBillPayResponseModel;

/**
 * 云资金单笔支付 answer.
 */
public class BkcloudfundsBillPayResponse extends MybankResponse {

    private BkcloudfundsBillPay bkcloudfundsBillPay;

    public BkcloudfundsBillPay getBkcloudfundsBillPay() {
        return bkcloudfundsBillPay;
    }

    public static class BkcloudfundsBillPay {

        private BkcloudfundsBillPayResponseModel bkcloudfundsBillPayResponseModel;

        public BkcloudfundsBillPayResponseModel getBkcloudfundsBillPayResponseModel() {
            return bkcloudfundsBillPayResponseModel;
        }
    }
}
