package com.tormeria.aggregation.payment.server.utils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

public class DeduplicationUtil {

    /**
     * Stream filter that keeps the first element for each key, e.g.
     * {@code list.stream().filter(distinctByKey(MchChan::getMerchantsMark))}. A null key throws.
     */
    public static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        Set<Object> seen = ConcurrentHashMap.newKeySet();
        return t -> seen.add(keyExtractor.apply(t));
    }
}
