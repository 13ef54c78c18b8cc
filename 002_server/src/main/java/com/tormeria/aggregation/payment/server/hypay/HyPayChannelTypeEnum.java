/*
 * Translates a channel and pay type pair into a channel-type code, where each constant's code is
 * its own name; for example, WECHAT with NATIVE gives WX_JSAPI.
 */
package com.tormeria.aggregation.payment.server.hypay;

public enum HyPayChannelTypeEnum {
    /**
     * 微信支付宝
     */
    WX_APPLET(1,"WECHAT","JSAPI","WX_APPLET"),
    WX_H5(2, "WECHAT", "MWEB", "WX_H5"),
    WX_JSAPI(3, "WECHAT", "NATIVE", "WX_JSAPI"),
    WX_MICROPAY(4,"WECHAT","MICROPAY","WX_MICROPAY"),
    WX_JSGZHAPI(5,"WECHAT","JSGZHAPI","WX_JSGZHAPI"),
    /**
     * Value 5 is shared with WX_JSGZHAPI, so value does not identify a constant uniquely; the
     * lookup below uses only channel and payType.
     */
    ALI_JSAPI(5,"ALIPAY","PAGE","ALI_JSAPI"),
    ALI_WAP(6,"ALIPAY","WAP","ALI_WAP"),
    ALI_QRCODE(7, "ALIPAY", "F2FPRECREATE", "ALI_QRCODE"),
    ALI_SWIPE(8, "ALIPAY", "F2FPAY", "ALI_SWIPE"),

   UNKNOWN(0,"UNKNOWN","UNKNOWN","UNKNOWN");

    private Integer value;

    private String channel;

    private String payType;

    private String channelType;

    HyPayChannelTypeEnum(Integer value, String channel, String payType, String channelType){
        this.value = value;
        this.channel = channel;
        this.payType = payType;
        this.channelType = channelType;
    }

    public Integer getValue() {
        return value;
    }

    public String getChannel() {
        return channel;
    }

    public String getPayType() {
        return payType;
    }

    public String getChannelType() {
        return channelType;
    }

    public static String getChannelType(String channel, String payType){
        for (HyPayChannelTypeEnum c : HyPayChannelTypeEnum.values()) {
            // Returns the first constant matching both strings. A null argument never matches, so
            // it yields null, as does any pair not listed.
            if(c.getChannel().equals(channel) && c.getPayType().equals(payType)){
                return c.getChannelType();
            }
        }
        return null;
    }
}
