/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class
 * BkcloudfundsBillpayBatchFinishNotifyRequest, which no registry serves. Written from its callers
 * in this project (BkcloudfundsBillpayBatchFinishNotifyServiceImpl), called members only.
 * XmlConverter maps the notification's <request> element onto the holder, its <head> onto
 * requestHead and its <body> onto the model.
 */
package com.tormeria.aggregation.payment.server.mybank.request.notify;

import com.tormeria.aggregation.payment.server.mybank.domain.RequestHead;
import com.tormeria.aggregation.payment.server.mybank.domain.model.notify.BkcloudfundsBillpayBatchFinishNotifyModel;

/**
 * 分账批次完成通知.
 */
public class BkcloudfundsBillpayBatchFinishNotifyRequest {

    private BkcloudfundsBillpayBatchFinishNotify bkcloudfundsBillpayBatchFinishNotify;

    public BkcloudfundsBillpayBatchFinishNotify getBkcloudfundsBillpayBatchFinishNotify() {
        return bkcloudfundsBillpayBatchFinishNotify;
    }

    public static class BkcloudfundsBillpayBatchFinishNotify {

        private RequestHead requestHead;

        private BkcloudfundsBillpayBatchFinishNotifyModel bkcloudfundsBillpayBatchFinishNotifyModel;

        public RequestHead getRequestHead() {
            return requestHead;
        }

        public BkcloudfundsBillpayBatchFinishNotifyModel getBkcloudfundsBillpayBatchFinishNotifyModel() {
            return bkcloudfundsBillpayBatchFinishNotifyModel;
        }
    }
}
