/*
 * Five bare states with no codes attached; ordinal() follows declaration order, with INIT at 0.
 */
package com.tormeria.aggregation.payment.server.enums;

/**
 * 交易状态
 */
public enum TransferDetailStatusEnum {
    INIT,WAIT_PAY, PROCESSING,SUCCESS,FAIL
}
