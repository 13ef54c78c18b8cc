/*
 * Static registry mapping a channel name to its reconciliation handler. A ConcurrentHashMap lets
 * registrations during bean startup overlap with reads.
 */
package com.tormeria.aggregation.payment.server.service.reconciliation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *  统一第三方对账的处理
 * type(与第三方标识互相关联)   - 具体的对账处理类
 */
public class ReconciliationTypeFactory {

    private static Map<String, AReconciliationBill> map = new ConcurrentHashMap<>();

    public static Map<String, AReconciliationBill> getMap() {
        return map;
    }

    /**
     * Registering the same type again replaces the earlier handler.
     */
    public static void register(String type, AReconciliationBill aReconciliationBill) {
        map.put(type, aReconciliationBill);
    }

    /**
     * 根据类型获取运行对象
     *
     * @param channel
     * @return
     */
    public static AReconciliationBill getChannel(String channel) {
        // Returns null for an unregistered channel.
        return map.get(channel);
    }

}
