/*
 * Keeps a process-wide, thread-safe map from a channel type string to its TradeService, filled by
 * register and read by type; a later registration for the same type replaces the earlier one.
 */
package com.tormeria.aggregation.payment.server.Factory;

import com.tormeria.aggregation.payment.server.service.TradeService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 创建PayFactory
 */
public class PayFactory {

    private static Map<String, TradeService> tradeTypes = new ConcurrentHashMap<>();

    public static Map getAlarmType() {
        return tradeTypes;
    }

    public static TradeService getTradeType(String type) {
        return tradeTypes.get(type);
    }

    public static void register(String type, TradeService tradeService) {
        tradeTypes.put(type, tradeService);
    }

}
