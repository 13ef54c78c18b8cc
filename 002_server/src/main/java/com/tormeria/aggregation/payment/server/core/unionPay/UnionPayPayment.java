package com.tormeria.aggregation.payment.server.core.unionPay;

/**
 * 银联-支付管理
 */

public class UnionPayPayment {

}
