package com.tormeria.aggregation.payment.server.core.unionPay;

/**
 * 银联-账单管理
 */

public class UnionPayBill {
}
