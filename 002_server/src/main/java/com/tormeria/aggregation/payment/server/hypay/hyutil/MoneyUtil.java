/*
 * Converts money amounts between yuan and fen (hundredths of a yuan) with BigDecimal, so no binary
 * floating-point rounding enters.
 */
package com.tormeria.aggregation.payment.server.hypay.hyutil;

import java.math.BigDecimal;

/**
 * <p>金额转化工具</p>
 */
public class MoneyUtil {

    /**
     * 金额为分的格式
     */
    public static final String CURRENCY_FEN_REGEX = "\\-?[0-9]+";

    /**
     * 元转换成分
     * @param yuan
     * @return
     */
    public static Integer yuanToFen(String yuan) {
        // Rounds to two decimals half-up before scaling, e.g. "12.345" becomes 12.35, then
        // 1235.00, then 1235; a non-numeric string makes BigDecimal throw NumberFormatException.
        return new BigDecimal(yuan).setScale(2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100)).intValue();
    }

    /**
     * 将分为单位的转换为元 （除100）
     *
     * @param amount
     * @return
     * @throws Exception
     */
    public static BigDecimal changeF2Y(String amount) throws Exception {
        // Only whole numbers with an optional minus sign pass, so "10.5" throws here; dividing by
        // 100 always ends exactly, e.g. "1000" gives 10.
        if (!amount.matches(CURRENCY_FEN_REGEX)) {
            throw new Exception("金额格式有误");
        }
        return BigDecimal.valueOf(Long.valueOf(amount)).divide(new BigDecimal(100));
    }

    public static void main(String[] args) throws Exception {
        BigDecimal changeF2Y = changeF2Y("1000");
        System.out.println(changeF2Y);

    }

}
