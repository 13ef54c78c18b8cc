/*
 * Status codes for addition records; getValue supplies the stored number, which differs from
 * declaration order.
 */
package com.tormeria.aggregation.payment.server.addition;

/**
 * 创建StatusEnum
 */
public enum AdditionStatusEnum {
    SUCCESS(3),
    PROCESSING(1),
    ERROR(2);

    private int value;

    AdditionStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
