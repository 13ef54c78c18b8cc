package com.tormeria.aggregation.payment.server.core.weChatPay;

/**
 * 微信支付-账单管理
 */

public class WeChatPayBill {
}
