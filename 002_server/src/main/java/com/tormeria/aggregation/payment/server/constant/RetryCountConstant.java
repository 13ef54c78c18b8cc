package com.tormeria.aggregation.payment.server.constant;

import org.springframework.stereotype.Component;

/**
 * @description： 重试次数常量类
 */
@Component
public class RetryCountConstant {
    /**
     * 0次
     */
    public static final Integer ZERO_TIMES = 0;
    /**
     * 第1次延迟
     */
    public static final Integer ONE_TIMES = 15000;

    /**
     * 第2次延迟
     */
    public static final Integer TWO_TIMES = 30000;

    /**
     * 第3次延迟
     */
    public static final Integer THREE_TIMES = 300000;
    /**
     * 第4次延迟
     */
    public static final Integer FOUR_TIMES = 1800000;
    /**
     * 第5次延迟
     */
    public static final Integer FIVE_TIMES = 3600000;

    /**
     * 第6次延迟
     */
    public static final Integer SIX_TIMES = 10800000;


    /**
     * 第7次延迟
     */
    public static final Integer SEVEN_TIMES = 18000000;

    /**
     * 第8次延迟
     */
    public static final Integer EIGHT_TIMES = 36000000;

}
