/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class
 * BkcloudfundsOrderShareNotifyRequest, which no registry serves. Written from its callers in this
 * project (BkcloudfundsOrderShareNotifyServiceImpl), called members only. XmlConverter maps the
 * notification's <request> element onto the holder, its <head> onto requestHead and its <body>
 * onto the model.
 */
package com.tormeria.aggregation.payment.server.mybank.request.notify;

import com.tormeria.aggregation.payment.server.mybank.domain.RequestHead;
import com.tormeria.aggregation.payment.server.mybank.domain.model.notify.BkcloudfundsOrderShareNotifyModel;

/**
 * 分账结果通知.
 */
public class BkcloudfundsOrderShareNotifyRequest {

    private BkcloudfundsOrderShareNotify bkcloudfundsOrderShareNotify;

    public BkcloudfundsOrderShareNotify getBkcloudfundsOrderShareNotify() {
        return bkcloudfundsOrderShareNotify;
    }

    public static class BkcloudfundsOrderShareNotify {

        private RequestHead requestHead;

        private BkcloudfundsOrderShareNotifyModel bkcloudfundsOrderShareNotifyModel;

        public RequestHead getRequestHead() {
            return requestHead;
        }

        public BkcloudfundsOrderShareNotifyModel getBkcloudfundsOrderShareNotifyModel() {
            return bkcloudfundsOrderShareNotifyModel;
        }
    }
}
