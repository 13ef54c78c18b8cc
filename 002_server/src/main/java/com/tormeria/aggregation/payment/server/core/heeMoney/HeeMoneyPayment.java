/*
 * Extends PaymentHandlerAdapter and overrides the hooks aggregatePaymentParam and pay with empty
 * bodies, so a call to either one does nothing in this class.
 */
package com.tormeria.aggregation.payment.server.core.heeMoney;

import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.server.core.adapter.PaymentHandlerAdapter;

import javax.servlet.http.HttpServletRequest;

/**
 * 汇付宝支付处理
 */

public class HeeMoneyPayment extends PaymentHandlerAdapter {

    @Override
    public void aggregatePaymentParam(HttpServletRequest request, RequestCreateOrderVo reqVo) {

    }

    @Override
    public void pay() {

    }
}
