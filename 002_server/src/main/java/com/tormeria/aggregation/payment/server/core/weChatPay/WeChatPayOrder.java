package com.tormeria.aggregation.payment.server.core.weChatPay;

/**
 * 微信支付-订单管理
 */

public class WeChatPayOrder {
}
