/*
 * Concrete PaymentHandler with empty parameter and pay steps, so paymentHandle on a plain instance
 * only sets the merchant code; subclasses override the steps they need.
 */
package com.tormeria.aggregation.payment.server.core.adapter;

import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.server.core.PaymentHandler;

import javax.servlet.http.HttpServletRequest;

public class PaymentHandlerAdapter extends PaymentHandler {
    @Override
    protected void aggregatePaymentParam(HttpServletRequest request, RequestCreateOrderVo reqVo) {

    }


    /**
     * Pay.
     */
    @Override
    protected void pay() {

    }
}
