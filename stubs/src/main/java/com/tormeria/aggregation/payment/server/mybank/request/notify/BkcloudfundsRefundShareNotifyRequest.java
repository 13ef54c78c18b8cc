/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class
 * BkcloudfundsRefundShareNotifyRequest, which no registry serves. Written from its callers in this
 * project (BkcloudfundsRefundShareNotifyServiceImpl), called members only. XmlConverter maps the
 * notification's <request> element onto the holder, its <head> onto requestHead and its <body>
 * onto the model.
 */
package com.tormeria.aggregation.payment.server.mybank.request.notify;

import com.tormeria.aggregation.payment.server.mybank.domain.RequestHead;
import com.tormeria.aggregation.payment.server.mybank.domain.model.notify.BkcloudfundsRefundShareNotifyModel;

/**
 * 退分账通知.
 */
public class BkcloudfundsRefundShareNotifyRequest {

    private BkcloudfundsRefundShareNotify bkcloudfundsRefundShareNotify;

    public BkcloudfundsRefundShareNotify getBkcloudfundsRefundShareNotify() {
        return bkcloudfundsRefundShareNotify;
    }

    public static class BkcloudfundsRefundShareNotify {

        private RequestHead requestHead;

        private BkcloudfundsRefundShareNotifyModel bkcloudfundsRefundShareNotifyModel;

        public RequestHead getRequestHead() {
            return requestHead;
        }

        public BkcloudfundsRefundShareNotifyModel getBkcloudfundsRefundShareNotifyModel() {
            return bkcloudfundsRefundShareNotifyModel;
        }
    }
}
