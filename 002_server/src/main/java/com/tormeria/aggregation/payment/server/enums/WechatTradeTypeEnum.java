/*
 * Lists WeChat trade types, each with a numeric code, a display string and a readable pay-way
 * name. getByValue looks a code up in a map built at class load and falls back to UNKNOWN, and
 * getPayWayNameByDisplay scans the constants by display string.
 */
package com.tormeria.aggregation.payment.server.enums;

import java.util.HashMap;
import java.util.Map;

public enum  WechatTradeTypeEnum {

    APP(1, "APP","APP支付"),
    JSPAI(2, "JSAPI","小程序支付"),
    MWEB(3,"MWEB","微信手机网站支付"),
    NATIVE(4,"NATIVE","付款码支付"),
    JSGZHAPI(5,"JSGZHAPI","聚合支付"),
    MICROPAY(6,"MICROPAY","扫码枪支付"),
    TRANSFER(7, "TRANSFER","B2C转账"), //B2C微信转账
    BATCH_TRANSFER(8, "BATCH_TRANSFER","商户转账到零钱"), //商户微信转账到零钱

    /**
     * UNKNOWN uses the two-argument constructor, so its payWayName stays null.
     */
    UNKNOWN(0, "UNKNOWN");
    private static Map<Integer, WechatTradeTypeEnum> valueMap = new HashMap<Integer, WechatTradeTypeEnum>();

    static {
        // This block must stay below the valueMap declaration, because static initializers run in
        // textual order and an earlier block would find the map still null. The codes here are
        // unique, so no entry is overwritten.
        for (WechatTradeTypeEnum e : WechatTradeTypeEnum.values()) {
            valueMap.put(e.value, e);
        }
    }

    public static WechatTradeTypeEnum getByValue(Integer value) {
        WechatTradeTypeEnum result = valueMap.get(value);
        if (result == null) {
            return WechatTradeTypeEnum.UNKNOWN;
        }
        return result;
    }

    private String display;
    private Integer value;

    private String payWayName;

    WechatTradeTypeEnum(Integer value, String display) {
        this.value = value;
        this.display = display;
    }

    WechatTradeTypeEnum(Integer value, String display, String payWayName) {
        this.value = value;
        this.display = display;
        this.payWayName = payWayName;
    }

    /**
     * 根据display获取支付方式
     * @param payType
     * @return
     */
    public static String getPayWayNameByDisplay(String payType){
        // Matches on display, not on the constant name, so "JSAPI" finds the JSPAI constant. A
        // null or unmatched argument returns null, and "UNKNOWN" also returns null.
        for (WechatTradeTypeEnum value : WechatTradeTypeEnum.values()) {
            if(value.display.equals(payType)){
                return value.payWayName;
            }
        }
        return null;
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

}
