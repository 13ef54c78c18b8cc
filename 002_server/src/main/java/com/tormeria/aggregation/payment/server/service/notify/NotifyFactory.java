/*
 * Static registry mapping a handler name to its INotify bean. Handlers register themselves at
 * startup, and callers look them up by name.
 */
package com.tormeria.aggregation.payment.server.service.notify;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotifyFactory {

    private static Map<String, INotify> notifyTypes = new ConcurrentHashMap<>();

    public static INotify getNotifyType(String type) {
        // Returns null for a name that was never registered.
        return notifyTypes.get(type);
    }

    public static void register(String type, INotify iNotify) {
        // Registering the same name again replaces the earlier handler.
        notifyTypes.put(type, iNotify);
    }
}
