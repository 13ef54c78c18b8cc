/*
 * Concrete subclass of BillHandler that adds no members and no behavior.
 */
package com.tormeria.aggregation.payment.server.core.adapter;

import com.tormeria.aggregation.payment.server.core.BillHandler;

public class BillHandlerAdapter extends BillHandler {
}
