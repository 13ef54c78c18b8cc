/*
 * Standalone class with no members and no declared superclass.
 */
package com.tormeria.aggregation.payment.server.core.aliPay;

public class AliPayBill {
}
