package com.tormeria.aggregation.payment.server.core.weChatPay;

/**
 * 微信支付-退款管理
 */

public class WeChatPayRefund {
}
