/*
 * Builds refund numbers from the local clock and a random suffix.
 */
package com.tormeria.aggregation.payment.server.hypay.hyutil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 汇元单号生成
 */
public class TradeNoUtil {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");

    /**
     * 商户退款单号：R + 毫秒时间 + 6位随机数
     */
    public static String createOutRefundNo() {
        // The result is always 24 characters: R, 17 time digits and 6 zero-padded digits. Two
        // calls in the same millisecond match with a chance of one in a million.
        return "R" + LocalDateTime.now().format(TIME) + String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
    }
}
