/*
 * Concrete RefundHandler with empty steps, so refundHandle on a plain instance does nothing.
 */
package com.tormeria.aggregation.payment.server.core.adapter;

import com.tormeria.aggregation.payment.server.core.RefundHandler;

public class RefundHandlerAdapter extends RefundHandler {
    @Override
    protected void aggregateRefundParam() {
    }

    /**
     * 退款控制
     */
    @Override
    protected void refund() {

    }


}
