package com.tormeria.aggregation.payment.server.core.unionPay;

/**
 * 银联-订单管理
 */

public class UnionPayOrder {
}
