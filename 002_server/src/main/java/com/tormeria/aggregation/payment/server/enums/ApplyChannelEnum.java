/*
 * Lists application channels, each with a stored integer value, a channel code and a description.
 * Two lookups are offered: by integer through a static map filled once at class initialization,
 * and by channel code through a linear scan. Both return UNKNOWN instead of failing when nothing
 * matches.
 */
package com.tormeria.aggregation.payment.server.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * 申请渠道枚举
 * 1、支付聚合平台（ZWBY）
 * 2、汇付宝（HEEMONEY）
 */
public enum ApplyChannelEnum {

    ZWBY(1,"ZWBY","支付聚合平台"),
    HEEMONEY(2,"HEEMONEY","汇付宝"),
    MYBANK(3,"MYBANK","网商银行"),

    UNKNOWN(0,"UNKNOWN","未知");

    /**
     * Filled in the static block after all constants exist, keyed by value; the values are
     * distinct, so each constant has its own key.
     */
    private static Map<Integer,ApplyChannelEnum> valueMap = new HashMap<>();
    static {
        for (ApplyChannelEnum e: ApplyChannelEnum.values()) {
            valueMap.put(e.value, e);
        }
    }
    /**
     * 存入数据库的编码
     */
    private Integer value;
    /**
     * 渠道
     */
    private String applyChannel;
    /**
     * 解释
     */
    private String display;

    ApplyChannelEnum(Integer value,String applyChannel,String display){
        this.value = value;
        this.applyChannel=applyChannel;
        this.display = display;
    }

    public Integer getValue() {
        return value;
    }

    public String getApplyChannel() {
        return applyChannel;
    }

    public String getDisplay() {
        return display;
    }
    public static ApplyChannelEnum getByValue(Integer value){
        ApplyChannelEnum result = valueMap.get(value);
        // Covers both null and unregistered values: getByValue(9) gives UNKNOWN, and getByValue(0)
        // reaches UNKNOWN through its real map entry.
        if(result == null){
            return ApplyChannelEnum.UNKNOWN;  //返回未知
        }
        return result;
    }

    public static ApplyChannelEnum getByApplyChannel(String applyChannel){
        for (ApplyChannelEnum e: ApplyChannelEnum.values()) {
            // Compares the channel code case-sensitively, so "zwby" or null falls through to
            // UNKNOWN.
            if(e.applyChannel.equals(applyChannel)){
                return e;
            }
        }
        return ApplyChannelEnum.UNKNOWN;
    }
}
