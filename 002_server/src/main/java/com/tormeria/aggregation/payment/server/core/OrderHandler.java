/*
 * Abstract base class with no members, extended by OrderHandlerAdapter.
 */
package com.tormeria.aggregation.payment.server.core;

public abstract class OrderHandler {
}
