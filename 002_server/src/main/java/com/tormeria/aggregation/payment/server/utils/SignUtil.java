package com.tormeria.aggregation.payment.server.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signature between this service and the merchant applications (the applyKey of pay_apply):
 * non-blank parameters other than sign, sorted by name, joined as k1=v1&k2=v2..., then
 * "&key=" + applyKey appended; the sign is the upper-case hex MD5 of that string.
 */
public class SignUtil {

    private static final String SIGN = "sign";

    /**
     * Field name to value.toString() for the non-static fields declared on the object's class
     * whose value is not null or blank, as LogAspect.getKeyAndValue reads request bodies.
     */
    public static Map<String, String> getKeyAndValue(Object obj) {
        Map<String, String> map = new HashMap<>(16);
        for (Field f : obj.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            f.setAccessible(true);
            try {
                Object val = f.get(obj);
                if (null == val || "".equals(val.toString().trim())) {
                    continue;
                }
                map.put(f.getName(), val.toString());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    public static String createSign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            String value = entry.getValue();
            if (SIGN.equals(entry.getKey()) || null == value || "".equals(value.trim())) {
                continue;
            }
            sb.append(entry.getKey()).append('=').append(value).append('&');
        }
        sb.append("key=").append(key);
        return Md5Utils.encodeByMD5(sb.toString()).toUpperCase();
    }

    /**
     * True when the map's sign equals the sign computed from its other parameters.
     */
    public static boolean checkSign(Map<String, String> params, String key) {
        String sign = params.get(SIGN);
        return null != sign && sign.equals(createSign(params, key));
    }
}
