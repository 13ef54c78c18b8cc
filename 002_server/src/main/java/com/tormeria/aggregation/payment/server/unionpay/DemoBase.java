package com.tormeria.aggregation.payment.server.unionpay;

/**
 * 银联全渠道请求的公共参数
 */
public class DemoBase {

    /**
     * 报文编码
     */
    public static String encoding = "UTF-8";

    /**
     * 接口版本号
     */
    public static String version = "5.1.0";

    /**
     * 签名方法：01 证书签名
     */
    public static String signMethod = "01";
}
