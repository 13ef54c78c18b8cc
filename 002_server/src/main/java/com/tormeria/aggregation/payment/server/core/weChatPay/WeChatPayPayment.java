/*
 * Extends PaymentHandlerAdapter and overrides the hooks aggregatePaymentParam and pay with empty
 * bodies, so a call to either one does nothing in this class.
 */
package com.tormeria.aggregation.payment.server.core.weChatPay;

import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.server.core.adapter.PaymentHandlerAdapter;

import javax.servlet.http.HttpServletRequest;

/**
 * 微信支付管理
 */

public class WeChatPayPayment extends PaymentHandlerAdapter {

    @Override
    public void aggregatePaymentParam(HttpServletRequest request, RequestCreateOrderVo reqVo) {
    }

    @Override
    public void pay() {
    }
}
