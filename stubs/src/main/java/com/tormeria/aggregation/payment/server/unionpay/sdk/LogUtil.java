/*
 * Stand-in for the UnionPay ACP SDK class LogUtil (copied into the project as
 * com.tormeria.aggregation.payment.server.unionpay.sdk), which no registry serves. Written from its
 * callers in this project: writeLog and writeErrorLog take one message. It writes through
 * java.util.logging, which Spring Boot routes to its own logging.
 */
package com.tormeria.aggregation.payment.server.unionpay.sdk;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtil {

    private static final Logger LOG = Logger.getLogger("ACP_SDK_LOG");

    public static void writeLog(String msg) {
        LOG.info(msg);
    }

    public static void writeErrorLog(String msg) {
        LOG.log(Level.SEVERE, msg);
    }
}
