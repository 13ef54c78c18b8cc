/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class
 * BkcloudfundsOrderPayedNotifyModel, which no registry serves. Written from its callers in this
 * project (BkcloudfundsOrderPayedNotifyServiceImpl), called members only. Filled and read field by
 * field by internal.parser.xml.XmlConverter (element name = field name, first letter upper-case).
 */
package com.tormeria.aggregation.payment.server.mybank.domain.model.notify;

/**
 * 订单支付通知 body; the handler reads none of its fields.
 */
public class BkcloudfundsOrderPayedNotifyModel {
}
