package com.tormeria.aggregation.payment.server.core.component;

/**
 * 管理支付订单
 */

public class OrderComponent {
}
