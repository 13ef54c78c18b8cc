/*
 * Bill reconciliation results keyed by a string value. getByValue compares case-sensitively across
 * all constants and returns null for null or unknown input, so "success" returns null.
 */
package com.tormeria.aggregation.payment.server.enums;

/**
 * 账单对账枚举
 */
public enum ContrastEnum {

    CONTRAST_FAIL("FAIL","异常"),
    CONTRAST_SUCCESS("SUCCESS","正常"),
    UN_CONTRAST("UNCONTRAST","未对比");

    private String value;
    private String display;

    ContrastEnum(String value,String display){
        this.value = value;
        this.display = display;
    }

    public static ContrastEnum getByValue(String value){
        for (ContrastEnum c:ContrastEnum.values()) {
            if(c.getValue().equals(value)){
                return c;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }

    public String getDisplay() {
        return display;
    }

}
