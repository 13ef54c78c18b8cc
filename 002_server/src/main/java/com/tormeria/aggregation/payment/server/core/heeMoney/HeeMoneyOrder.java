package com.tormeria.aggregation.payment.server.core.heeMoney;

/**
 * 汇付宝-订单管理
 */

public class HeeMoneyOrder {
}
