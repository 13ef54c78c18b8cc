package com.tormeria.aggregation.payment.server.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Generates the numbers used for platform orders (dealTradeNo), batches and error bills.
 */
public class UniqueKeyGenerator {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");

    /**
     * Starts at a random value so two instances started together rarely count in step.
     */
    private static final AtomicInteger SEQUENCE = new AtomicInteger(ThreadLocalRandom.current().nextInt(1000000));

    /**
     * 23 digits: the time to the millisecond (yyyyMMddHHmmssSSS) and a 6-digit sequence, e.g.
     * 20240105103000123004711. Fits WeChat's 32-character out_trade_no.
     */
    public static String generateViewId() {
        int seq = Math.floorMod(SEQUENCE.getAndIncrement(), 1000000);
        return LocalDateTime.now().format(TIME) + String.format("%06d", seq);
    }
}
