/*
 * A static registry from channel display name to handler, which each handler fills when Spring
 * initialises it.
 */
package com.tormeria.aggregation.payment.server.business;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayFactory {
    /**
     * 支付工厂
     */

    private static Map<String,IPay> payTypes = new ConcurrentHashMap<>();

    /**
     * Returns null for unregistered names. ConcurrentHashMap throws NullPointerException for a
     * null key.
     */
    public static IPay getPayType(String type){
        return payTypes.get(type);
    }

    /**
     * Registering a name a second time replaces the handler stored earlier.
     */
    public static void register(String type,IPay iPay){
        payTypes.put(type, iPay);
    }


}
