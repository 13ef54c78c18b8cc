/*
 * Null-tolerant emptiness checks that defer to Apache Commons Lang StringUtils, so a string
 * holding only spaces counts as not empty.
 */
package com.tormeria.aggregation.payment.server.utils;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    public static boolean isNotEmpty(String str) {
        return StringUtils.isNotEmpty(str);
    }
}
