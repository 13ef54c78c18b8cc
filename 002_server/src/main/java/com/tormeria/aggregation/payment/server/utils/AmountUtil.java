/*
 * Converts amount strings between fen and yuan with BigDecimal, rounding HALF_UP.
 */
package com.tormeria.aggregation.payment.server.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额单位换算：分（fen）与元（yuan）
 */
public class AmountUtil {

    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    /**
     * 分转元，保留两位小数，例如 "1250" 得到 "12.50"
     */
    public static String changeF2Y(String amount) {
        // For example "5" gives "0.05", and "0.5" gives "0.01" because 0.005 rounds up.
        return new BigDecimal(amount).divide(HUNDRED, 2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 元转分，取整，例如 "12.50" 得到 "1250"
     */
    public static String changeY2F(String amount) {
        // For example "12.345" becomes 1234.5 and then "1235".
        return new BigDecimal(amount).multiply(HUNDRED).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }
}
