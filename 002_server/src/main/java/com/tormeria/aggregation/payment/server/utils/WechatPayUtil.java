package com.tormeria.aggregation.payment.server.utils;

import javax.servlet.http.HttpServletRequest;

public class WechatPayUtil {

    private static final String UNKNOWN = "unknown";

    /**
     * The client IP for spbill_create_ip: the first address of x-forwarded-for, else X-Real-IP,
     * else the connection's remote address.
     */
    public static String getRealIp(HttpServletRequest request) {
        String ip = request.getHeader("x-forwarded-for");
        if (ip != null && !ip.isEmpty() && !UNKNOWN.equalsIgnoreCase(ip)) {
            return ip.split(",")[0].trim();
        }
        ip = request.getHeader("X-Real-IP");
        if (ip != null && !ip.isEmpty() && !UNKNOWN.equalsIgnoreCase(ip)) {
            return ip;
        }
        return request.getRemoteAddr();
    }
}
