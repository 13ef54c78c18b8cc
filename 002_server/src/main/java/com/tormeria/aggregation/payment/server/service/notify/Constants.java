/*
 * Shared strings for the notify handlers: date patterns, the Alipay success status, reply words
 * returned to the notifier, and the pay and refund message types.
 */
package com.tormeria.aggregation.payment.server.service.notify;

public interface Constants {
    String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    String DATE_FORMAT_ICBC = "yyyy-MM-dd'T'HH:mm:ss";

    String SUCCESS_MSG = "OK";

    String TRADE_STATUS = "TRADE_SUCCESS";

    String SUCCESS = "success";

    String FAILURE = "failure";
    // 退款
    String REFUND = "refund";
    // 交易
    String PAY = "pay";

    /**
     * HY 回调响应
     */

    String HY_SUCCESS_MSG = "ok";

    String HY_FAILURE_MSG = "error";
}
