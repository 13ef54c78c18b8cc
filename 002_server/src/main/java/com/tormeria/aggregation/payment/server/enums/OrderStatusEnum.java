/*
 * Payment order lifecycle states, running from unpaid through paying to paid or failed and then
 * the refund states, each with a stored integer and display text.
 */
package com.tormeria.aggregation.payment.server.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付订单状态枚举
 */
public enum OrderStatusEnum {

    /**
     * Code 0 is both the explicit UNKNOWN entry and the fallback returned by getByValue.
     */
    UNKNOWN(0,"未知"),
    UNPAY(1,"待支付"),
    ISPAYING(2,"支付中"),
    PAID(3,"已支付"),
    PAYFAIL(4,"支付失败"),
    REFUNDING(5,"退款中"),
    HAVE_A_REFUND(6,"已退款"),
    REFUND_FAILURE(7,"退款失败");

    /**
     * Built once at class initialization from all constants; getByValue reads it and turns a miss
     * or null into UNKNOWN, so getByValue(8) returns UNKNOWN.
     */
    private static Map<Integer,OrderStatusEnum> valueMap = new HashMap<>();
    static {
        for (OrderStatusEnum e: OrderStatusEnum.values()) {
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

     OrderStatusEnum(Integer value, String display){
        this.value = value;
        this.display = display;
    }

    public static OrderStatusEnum getByValue(Integer value){
        OrderStatusEnum result = valueMap.get(value);
        if(result == null){
            return OrderStatusEnum.UNKNOWN;  //返回未知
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
