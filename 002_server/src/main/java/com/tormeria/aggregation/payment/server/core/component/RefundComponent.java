/*
 * Holds one RefundHandler given at construction and forwards each refund call, with no arguments,
 * to its refundHandle method.
 */
package com.tormeria.aggregation.payment.server.core.component;

import com.tormeria.aggregation.payment.server.core.RefundHandler;

/**
 * 用来管理退款
 */

public class RefundComponent {
    private RefundHandler refundHandler;

    public RefundComponent(RefundHandler refundHandler) {
        this.refundHandler = refundHandler;
    }

    public void refund() {
        refundHandler.refundHandle();
    }
}
