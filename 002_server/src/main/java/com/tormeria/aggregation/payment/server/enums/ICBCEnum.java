/*
 * Groups several code families in one string-keyed enum: pay modes, access types, currency and
 * notify types.
 */
package com.tormeria.aggregation.payment.server.enums;

/**
 * 工行枚举类
 */
public enum ICBCEnum {
    PAY_MODE_WECHAT("9"), //微信支付
    PAY_MODE_ALIPAY("10"), //支付宝支付
    PAY_CLOUD_PAY("13"), //云闪付
    ACCESS_TYPE_APP("5"), //APP
    ACCESS_TYPE_WECHAT_PUBLIC("7"), //微信公众号
    ACCESS_TYPE_ALIPAY("8"), //阿里生活号
    ACCESS_TYPE_WECHAT_APPLET("9"), //微信小程序
    FEE_TYPE("001"), //人民币
    NOTIFY_TYPE_HS("SH"),
    NOTIFY_TYPE_AG("AG"),

    ;

    private String index;

    public String getIndex() {
        return index;
    }

    private ICBCEnum(String index) {
        this.index = index;
    }

    /**
     * Returns the first match in declaration order, so "9" yields PAY_MODE_WECHAT, never
     * ACCESS_TYPE_WECHAT_APPLET, which shares that code; unmatched or null input gives null.
     */
    public static ICBCEnum getByValue(String value) {
        for (ICBCEnum x : ICBCEnum.values())
            if (x.getIndex().equals(value)) {
                return x;
            }
        return null;
    }
}
