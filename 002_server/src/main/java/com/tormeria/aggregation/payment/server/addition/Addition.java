/*
 * Holds a static, thread-safe registry of IAddition implementations keyed by type; get returns
 * null for an unregistered type, and registering a type again replaces its entry.
 */
package com.tormeria.aggregation.payment.server.addition;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 创建加单Addition
 */
public class Addition {
    private static Map<String, IAddition> additionMap = new ConcurrentHashMap<>();

    public static IAddition get(String type) {
        return additionMap.get(type);
    }

    public static void register(String type, IAddition iAddition) {
        additionMap.put(type, iAddition);
    }
}
