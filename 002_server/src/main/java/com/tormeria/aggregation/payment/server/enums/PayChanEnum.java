/*
 * Payment channels, each with a stored integer, an external display code and a readable name. The
 * lookups by value and by display scan every constant and throw IllegalArgumentException when
 * nothing matches, unlike the UNKNOWN fallback in ApplyChannelEnum, ApplyStatusEnum and
 * OrderStatusEnum.
 */
package com.tormeria.aggregation.payment.server.enums;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * 支付渠道枚举
 * 1、微信（WECHAT）
 * 2、支付宝（ALIPAY）
 * 3、汇付宝（HEEPAY）
 */
public enum PayChanEnum {
    WECHAT(1,"WECHAT","微信"),
    ALIPAY(2,"ALIPAY","支付宝"),
    /**
     * Values do not follow declaration order: HEEPAY is 4 and UNIONPAY is 3.
     */
    HEEPAY(4,"HEEPAY","汇付宝"),
    UNIONPAY(3,"UNIONPAY","银联"),
    MYBANK(5,"MYBANK","网商"),
    UNKNOWN(0,"UNKNOWN","无效支付渠道"),
    ICBC(6,"ICBC","工行");

    /**
     * 数据库存储编码
     */
    private Integer value;
    /**
     * 对外显示编码
     */
    private String display;

    /**
     * getName returns this label, which differs from the built-in name(); name() still returns the
     * constant identifier, such as WECHAT.
     */
    private final String name;

    PayChanEnum(Integer value,String display,String name){
        this.value = value;
        this.display = display;
        this.name = name;
    }

    public Integer getValue() {
        return value;
    }

    public String getDisplay() {
        return display;
    }

    public String getName() {
        return name;
    }

    private static Map<Integer,PayChanEnum> valueMap = new HashMap<>();
    static {
        for (PayChanEnum e: PayChanEnum.values()) {
            valueMap.put(e.value, e);
        }
    }

    public static PayChanEnum getByValue(Integer value){
        // Uses Integer.equals, so getByValue(6) returns ICBC, getByValue(0) returns UNKNOWN, and
        // null or 7 throws IllegalArgumentException.
        PayChanEnum payChanEnum = Stream.of(values()).filter(e -> e.value.equals(value))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("支付渠道编码错误"));
        return payChanEnum;
    }

    public static PayChanEnum getByDisplay(String display){
        // Case-sensitive: "ALIPAY" gives ALIPAY, while "alipay" or null throws
        // IllegalArgumentException.
        PayChanEnum payChanEnum = Stream.of(values()).filter(e -> e.display.equals(display))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("支付渠道编码错误"));
        return payChanEnum;
    }

}
