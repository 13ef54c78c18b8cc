/*
 * PaymentHandlerAdapter subclass that overrides both steps with empty bodies and widens them to
 * public, so callers can run them directly without paymentHandle's merchant-code step first.
 */
package com.tormeria.aggregation.payment.server.core.aliPay;

import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.server.core.adapter.PaymentHandlerAdapter;

import javax.servlet.http.HttpServletRequest;

public class AliPayPayment extends PaymentHandlerAdapter {
    @Override
    public void aggregatePaymentParam(HttpServletRequest request, RequestCreateOrderVo reqVo) {

    }

    /**
     * Pay.
     */
    @Override
    public void pay() {

    }
}
