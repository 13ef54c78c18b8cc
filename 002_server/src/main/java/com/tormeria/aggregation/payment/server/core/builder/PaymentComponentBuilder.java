/*
 * Moves one PaymentHandler from a mutable nested Builder into an object whose only field is set
 * once, by the private constructor, and afterwards is only read through getPaymentHandler.
 */
package com.tormeria.aggregation.payment.server.core.builder;

import com.tormeria.aggregation.payment.server.core.PaymentHandler;

/**
 * 支付component双层构建模式
 */

public class PaymentComponentBuilder {
    private PaymentHandler paymentHandler;

    /**
     * Reachable only through Builder.build, so the handler is whatever was last set on the
     * builder, or null if the setter was never called.
     */
    private PaymentComponentBuilder(Builder builder) {
        paymentHandler = builder.paymentHandler;
    }

    public PaymentHandler getPaymentHandler() {
        return paymentHandler;
    }

    public static class Builder {
        private PaymentHandler paymentHandler;

        public PaymentComponentBuilder build() {
            return new PaymentComponentBuilder(this);
        }

        /**
         * Returns the same builder so calls can chain; calling it again replaces the handler set
         * earlier.
         */
        public Builder setPaymentHandler(PaymentHandler paymentHandler) {
            this.paymentHandler = paymentHandler;
            return this;
        }
    }
}
