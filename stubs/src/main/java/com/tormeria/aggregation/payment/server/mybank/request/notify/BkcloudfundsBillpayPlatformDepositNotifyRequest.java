/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class
 * BkcloudfundsBillpayPlatformDepositNotifyRequest, which no registry serves. Written from its
 * callers in this project (BkcloudfundsBillpayPlatformDepositNotifyServiceImpl), called members
 * only. XmlConverter maps the notification's <request> element onto the holder, its <head> onto
 * requestHead and its <body> onto the model.
 */
package com.tormeria.aggregation.payment.server.mybank.request.notify;

import com.tormeria.aggregation.payment.server.mybank.domain.RequestHead;
import com.tormeria.aggregation.payment.server.mybank.domain.model.notify.BkcloudfundsBillpayPlatformDepositNotifyModel;

/**
 * 平台入账通知.
 */
public class BkcloudfundsBillpayPlatformDepositNotifyRequest {

    private BkcloudfundsBillpayPlatformDepositNotify bkcloudfundsBillpayPlatformDepositNotify;

    public BkcloudfundsBillpayPlatformDepositNotify getBkcloudfundsBillpayPlatformDepositNotify() {
        return bkcloudfundsBillpayPlatformDepositNotify;
    }

    public static class BkcloudfundsBillpayPlatformDepositNotify {

        private RequestHead requestHead;

        private BkcloudfundsBillpayPlatformDepositNotifyModel bkcloudfundsBillpayPlatformDepositNotifyModel;

        public RequestHead getRequestHead() {
            return requestHead;
        }

        public BkcloudfundsBillpayPlatformDepositNotifyModel getBkcloudfundsBillpayPlatformDepositNotifyModel() {
            return bkcloudfundsBillpayPlatformDepositNotifyModel;
        }
    }
}
