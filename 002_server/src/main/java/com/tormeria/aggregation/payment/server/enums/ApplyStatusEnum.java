/*
 * Record status codes with display text, looked up by integer through a map built once in the
 * static initializer. A null or unmatched value yields UNKNOWN rather than null or an exception.
 */
package com.tormeria.aggregation.payment.server.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * 状态枚举
 * 1、正常可用 value=1
 * 2、已删除 value=-1
 */
public enum ApplyStatusEnum {

    STATUS_VALID(1,"正常可用"),
    /**
     * Deleted records use -1, while 0 belongs to UNKNOWN, so getByValue(0) returns UNKNOWN as a
     * real entry.
     */
    STATUS_INVALID(-1,"已删除"),
    STATUS_FROZEN(2,"冻结"),
    UNKNOWN(0,"UNKNOWN");

    private static Map<Integer,ApplyStatusEnum> valueMap = new HashMap<>();
    static {
        for (ApplyStatusEnum e: ApplyStatusEnum.values()) {
            valueMap.put(e.value, e);
        }
    }

    /**
     * 存入数据库的编码
     */
    private Integer value;
    /**
     * 解释
     */
    private String display;

    ApplyStatusEnum(Integer value,String display){
        this.value = value;
        this.display = display;
    }

    public static ApplyStatusEnum getByValue(Integer value){
        ApplyStatusEnum result = valueMap.get(value);
        if(result == null){
            return ApplyStatusEnum.UNKNOWN;  //返回未知
        }
        return result;
    }

    public Integer getValue() {
        return value;
    }

    public String getDisplay() {
        return display;
    }
}
