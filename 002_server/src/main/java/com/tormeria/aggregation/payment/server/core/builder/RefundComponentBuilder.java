/*
 * Declares an empty public class with no fields, methods or behavior of its own.
 */
package com.tormeria.aggregation.payment.server.core.builder;

public class RefundComponentBuilder {
}
