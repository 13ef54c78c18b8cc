/*
 * Hands out the profit-sharing strategy registered under a given bean name, such as a value
 * returned by ProfitSharingTypeEnum.getStrategyValue.
 */
package com.tormeria.aggregation.payment.server.profitSharing;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class ProfitSharingFactory {


    // Spring injects all IProfitSharing beans keyed by bean name
    @Resource
    Map<String, IProfitSharing> profitSharingTypes = new ConcurrentHashMap<>();

    public IProfitSharing getProfitSharing(String type) {
        // Returns null for a name with no bean, so callers must check the result before calling
        // profitSharing or refundShare on it.
        return profitSharingTypes.get(type);
    }



}
