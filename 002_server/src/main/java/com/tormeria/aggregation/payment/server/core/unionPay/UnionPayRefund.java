package com.tormeria.aggregation.payment.server.core.unionPay;

/**
 * 银联-退款管理
 */

public class UnionPayRefund {
}
