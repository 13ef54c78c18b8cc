/*
 * Holds one PaymentHandler chosen at construction and forwards each pay call, with the servlet
 * request and the create-order request object, to that handler's paymentHandle.
 */
package com.tormeria.aggregation.payment.server.core.component;

import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.server.core.PaymentHandler;

import javax.servlet.http.HttpServletRequest;

/**
 * 用来管理支付
 */

public class PaymentComponent {

    /**
     * 使用策略模式管理支付对象
     */
    private PaymentHandler paymentHandler;

    public PaymentComponent(PaymentHandler paymentHandler) {
        this.paymentHandler = paymentHandler;
    }

    /**
     * 启动支付
     */
    public void pay(HttpServletRequest request, RequestCreateOrderVo reqVo) {
        // A component constructed with a null handler throws NullPointerException here.
        paymentHandler.paymentHandle(request, reqVo);
    }
}
