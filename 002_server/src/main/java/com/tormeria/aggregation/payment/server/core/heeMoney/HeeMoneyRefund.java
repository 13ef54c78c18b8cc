package com.tormeria.aggregation.payment.server.core.heeMoney;

/**
 * 汇付宝-退款管理
 */

public class HeeMoneyRefund {
}
