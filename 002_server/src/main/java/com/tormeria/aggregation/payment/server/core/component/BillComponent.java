package com.tormeria.aggregation.payment.server.core.component;

/**
 * 管理账单
 */

public class BillComponent {
}
