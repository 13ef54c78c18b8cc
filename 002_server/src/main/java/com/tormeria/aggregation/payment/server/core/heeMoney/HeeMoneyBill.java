package com.tormeria.aggregation.payment.server.core.heeMoney;

/**
 * 汇付宝-账单管理
 */

public class HeeMoneyBill {
}
