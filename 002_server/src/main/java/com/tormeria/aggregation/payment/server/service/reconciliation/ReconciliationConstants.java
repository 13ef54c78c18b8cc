/*
 * Shared string constants for reconciliation: bill-type parameters for the WeChat and Alipay
 * queries, the channel codes used to select pay bills, and the trade-state values set on parsed
 * bill rows.
 */
package com.tormeria.aggregation.payment.server.service.reconciliation;

/**
 * 对账接口常量定义
 */
public interface ReconciliationConstants {
    // ---------------微信----------------
    /**
     * 微信账单类型
     * ALL，返回当日所有订单信息，默认值
     */
    String WX_BILL_TYPE = "ALL";
    // ---------------支付宝----------------
    /**
     * 支付宝账单类型
     * trade	指商户基于支付宝交易收单的业务账单
     */
    String ALI_BILL_TYPE = "trade";
    /**
     * 第三方与聚合关联码
     */
    String WECHAT = "WECHAT";
    String ALPAY = "ALIPAY";
    /**
     * 汇元宝对接码
     */
    String HEEMONEY = "HEEMONEY";
    /**
     * json的开头符号
     */
    String JSON_STRING_START = "{";
    String FILTER_LOGO = "-";

    String PAYMENT = "SUCCESS";
    /**
     * HeeMoney sets this on every refund row. ReconciliationRule.equals treats any state other
     * than PAYMENT as a refund.
     */
    String REFUND = "REFUND";
}
