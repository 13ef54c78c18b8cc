/*
 * Classifies a login name by regex as an email address or a mainland phone number; null matches
 * neither.
 */
package com.tormeria.aggregation.payment.server.utils;

import java.util.regex.Pattern;

/**
 * 判断登录名是邮箱还是手机号
 */
public class CheckUserNameUtil {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * 中国大陆手机号：1 开头，第二位 3-9，共 11 位
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmail(String userName) {
        return userName != null && EMAIL.matcher(userName).matches();
    }

    public static boolean isPhone(String userName) {
        return userName != null && PHONE.matcher(userName).matches();
    }
}
