/*
 * Holds only the handled state; the pending code 0 has no constant here.
 */
package com.tormeria.aggregation.payment.server.enums;

/**
 * 差错账单处理状态（error_bill.processing_state）：新差错为 0 待处理，处理后为 HAVE_TO_DEAL_WITH
 */
public enum ProcessingStateEnum {

    /**
     * 已处理
     */
    HAVE_TO_DEAL_WITH(1);

    private final int value;

    ProcessingStateEnum(int value) {
        this.value = value;
    }

    /**
     * Returns the stored code 1, not the ordinal, which is 0.
     */
    public int getValue() {
        return value;
    }
}
