/*
 * Wraps one BigDecimal amount without checks; a null amount is accepted and prints as the text
 * null.
 */
package com.tormeria.aggregation.payment.server.core.bo;

import java.math.BigDecimal;

/**
 * 金额（元）
 */
public class Money {

    private final BigDecimal amount;

    public Money(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return String.valueOf(amount);
    }
}
