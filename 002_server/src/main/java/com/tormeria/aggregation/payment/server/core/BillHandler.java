/*
 * Abstract base class with no members, extended by BillHandlerAdapter.
 */
package com.tormeria.aggregation.payment.server.core;

public abstract class BillHandler {
}
