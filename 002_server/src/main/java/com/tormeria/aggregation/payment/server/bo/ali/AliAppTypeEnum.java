/*
 * Maps Alipay product codes to display names, one pair per constant, and finds a constant from its
 * code. The three codes are APP, WAP and JSAPI.
 */
package com.tormeria.aggregation.payment.server.bo.ali;

public enum  AliAppTypeEnum{
    MOBILEAPP("APP","MOBILEAPP"),
    WEBAPP("WAP","WEBAPP"),
    TINYAPP("JSAPI","TINYAPP");


    private String value;
    private String display;

    AliAppTypeEnum(String value, String display) {
        this.value = value;
        this.display = display;
    }

    /**
     * Matches on value only and is case-sensitive, so getByValue("WAP") returns WEBAPP while
     * getByValue("WEBAPP") or null returns null.
     */
    public static AliAppTypeEnum getByValue(String value) {
        for (AliAppTypeEnum c : AliAppTypeEnum.values()) {
            if (c.getValue().equals(value)) {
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
