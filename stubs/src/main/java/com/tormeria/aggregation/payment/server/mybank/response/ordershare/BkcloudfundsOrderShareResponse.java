/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class BkcloudfundsOrderShareResponse,
 * which no registry serves. Written from its callers in this project
 * (mybank/business/MybankProfitSharing), called members only. XmlConverter maps the answer's
 * <response> element onto the holder and its <body> onto the model.
 */
package com.tormeria.aggregation.payment.server.mybank.response.ordershare;

import com.tormeria.aggregation.payment.server.mybank.MybankResponse;
import com.tormeria.aggregation.payment.server.mybank.domain.model.ordershare.BkcloudfundsOrderShareResponseModel;

/**
 * 订单分账 answer.
 */
public class BkcloudfundsOrderShareResponse extends MybankResponse {

    private BkcloudfundsOrderShare bkcloudfundsOrderShare;

    public BkcloudfundsOrderShare getBkcloudfundsOrderShare() {
        return bkcloudfundsOrderShare;
    }

    public static class BkcloudfundsOrderShare {

        private BkcloudfundsOrderShareResponseModel bkcloudfundsOrderShareResponseModel;

        public BkcloudfundsOrderShareResponseModel getBkcloudfundsOrderShareResponseModel() {
            return bkcloudfundsOrderShareResponseModel;
        }
    }
}
