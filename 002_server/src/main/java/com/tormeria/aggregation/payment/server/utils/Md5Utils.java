package com.tormeria.aggregation.payment.server.utils;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

public class Md5Utils {

    /**
     * MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String encodeByMD5(String text) {
        return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The first 12 hex digits of the MD5, so the same input always gives the same code.
     */
    public static String get12Char(String text) {
        return encodeByMD5(text).substring(0, 12);
    }
}
