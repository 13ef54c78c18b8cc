/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class BkcloudfundsRefundNotifyRequest,
 * which no registry serves. Written from its callers in this project
 * (BkcloudfundsRefundNotifyServiceImpl), called members only. XmlConverter maps the notification's
 * <request> element onto the holder, its <head> onto requestHead and its <body> onto the model.
 */
package com.tormeria.aggregation.payment.server.mybank.request.notify;

import com.tormeria.aggregation.payment.server.mybank.domain.RequestHead;
import com.tormeria.aggregation.payment.server.mybank.domain.model.notify.BkcloudfundsRefundNotifyModel;

/**
 * 交易退款通知.
 */
public class BkcloudfundsRefundNotifyRequest {

    private BkcloudfundsRefundNotify bkcloudfundsRefundNotify;

    public BkcloudfundsRefundNotify getBkcloudfundsRefundNotify() {
        return bkcloudfundsRefundNotify;
    }

    public static class BkcloudfundsRefundNotify {

        private RequestHead requestHead;

        private BkcloudfundsRefundNotifyModel bkcloudfundsRefundNotifyModel;

        public RequestHead getRequestHead() {
            return requestHead;
        }

        public BkcloudfundsRefundNotifyModel getBkcloudfundsRefundNotifyModel() {
            return bkcloudfundsRefundNotifyModel;
        }
    }
}
