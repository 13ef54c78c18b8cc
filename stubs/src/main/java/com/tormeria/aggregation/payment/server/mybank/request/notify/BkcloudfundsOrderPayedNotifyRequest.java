/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class
 * BkcloudfundsOrderPayedNotifyRequest, which no registry serves. Written from its callers in this
 * project (BkcloudfundsOrderPayedNotifyServiceImpl), called members only. XmlConverter maps the
 * notification's <request> element onto the holder, its <head> onto requestHead and its <body>
 * onto the model.
 */
package com.tormeria.aggregation.payment.server.mybank.request.notify;

import com.tormeria.aggregation.payment.server.mybank.domain.RequestHead;
import com.tormeria.aggregation.payment.server.mybank.domain.model.notify.BkcloudfundsOrderPayedNotifyModel;

/**
 * 订单支付通知.
 */
public class BkcloudfundsOrderPayedNotifyRequest {

    private BkcloudfundsOrderPayedNotify bkcloudfundsOrderPayedNotify;

    public BkcloudfundsOrderPayedNotify getBkcloudfundsOrderPayedNotify() {
        return bkcloudfundsOrderPayedNotify;
    }

    public static class BkcloudfundsOrderPayedNotify {

        private RequestHead requestHead;

        private BkcloudfundsOrderPayedNotifyModel bkcloudfundsOrderPayedNotifyModel;

        public RequestHead getRequestHead() {
            return requestHead;
        }

        public BkcloudfundsOrderPayedNotifyModel getBkcloudfundsOrderPayedNotifyModel() {
            return bkcloudfundsOrderPayedNotifyModel;
        }
    }
}
