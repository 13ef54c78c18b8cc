package com.tormeria.aggregation.payment.server.service.notify;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class Util {

    /**
     * The request parameters as name to value; a parameter sent several times has its values
     * joined with commas, as Alipay's signature check expects.
     */
    public static Map<String, String> convertRequestParamsToMap(HttpServletRequest request) {
        Map<String, String> result = new HashMap<>(16);
        for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
            result.put(entry.getKey(), String.join(",", entry.getValue()));
        }
        return result;
    }
}
