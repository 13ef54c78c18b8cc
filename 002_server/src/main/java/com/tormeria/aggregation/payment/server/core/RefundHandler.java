/*
 * refundHandle runs getRefundConfig, aggregateRefundParam, then refund in that order; the config
 * step does nothing unless overridden.
 */
package com.tormeria.aggregation.payment.server.core;

public abstract class RefundHandler {
    public void refundHandle() {
        getRefundConfig();
        aggregateRefundParam();
        refund();
    }

    protected void getRefundConfig() {
    }

    protected abstract void aggregateRefundParam();

    /**
     * 退款控制
     */
    protected abstract void refund();

}
