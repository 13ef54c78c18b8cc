/*
 * Concrete subclass of OrderHandler that adds no members and no behavior.
 */
package com.tormeria.aggregation.payment.server.core.adapter;

import com.tormeria.aggregation.payment.server.core.OrderHandler;

public class OrderHandlerAdapter extends OrderHandler {
}
