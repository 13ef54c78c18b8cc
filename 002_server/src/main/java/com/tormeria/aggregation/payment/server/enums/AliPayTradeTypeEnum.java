/*
 * Lists Alipay trade types, each with a numeric value, an external display code and a readable
 * pay-way name. getPayWayNameByDisplay maps a display code back to that name.
 */
package com.tormeria.aggregation.payment.server.enums;

import java.util.stream.Stream;

/**
 * 支付宝交易方式枚举
 */
public enum AliPayTradeTypeEnum {

    APP(1,"APP","APP支付"),
    PAGE(2,"PAGE","电脑网站支付"),
    WAP(3,"WAP","手机网站支付"),//手机网页支付
    F2FPRECREATE(4,"F2FPRECREATE","当面付-扫码-支付"),
    F2FPAY(5,"F2FPAY","当面付-条码-支付"),
    JSAPI(6,"JSAPI","小程序支付"),
    TRANSFER(7,"TRANSFER","B2C转账"),

    /**
     * Fallback entry with value 0; getPayWayNameByDisplay still matches it when the display string
     * is exactly "UNKNOWN".
     */
    UNKNOWN(0,"UNKNOWN","无效支付宝交易方式枚举编码");

    /**
     * 存入数据库的编码
     */
    private final Integer value;
    /**
     * 对外展示的编码
     */
    private final String display;
    /**
     * 支付方式名称
     */
    private String payWayName;

    /**
     * Leaves payWayName null; none of the constants shown here use this two-argument form.
     */
    AliPayTradeTypeEnum(Integer value,String display){
        this.value = value;
        this.display = display;
    }

    AliPayTradeTypeEnum(Integer value,String display,String payWayName){
        this.value = value;
        this.display = display;
        this.payWayName = payWayName;
    }

    public Integer getValue() {
        return value;
    }

    public String getDisplay() {
        return display;
    }

    public String getPayWayName() {
        return payWayName;
    }

    // 根据支付宝code获得交易方式
    public static String getPayWayNameByDisplay(String display) {
        // Scans every constant and compares display case-sensitively, so "WAP" returns 手机网站支付,
        // while "wap" or null matches nothing and throws IllegalArgumentException.
        AliPayTradeTypeEnum aliPayTradeTypeEnum = Stream.of(values()).filter(e -> e.display.equals(display))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("无效支付宝交易编码"));
        return aliPayTradeTypeEnum.getPayWayName();
    }
}
