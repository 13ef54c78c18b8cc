/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class RequestHead, which no registry
 * serves. Written from its callers in this project (the service/mybank/notify handlers and
 * manage.CommonRequestHandler read it; DefaultMybankClient fills it), called members only. Filled
 * and read field by field by internal.parser.xml.XmlConverter (element name = field name, first
 * letter upper-case).
 */
package com.tormeria.aggregation.payment.server.mybank.domain;

/**
 * The &lt;head&gt; of a request document: written by DefaultMybankClient, read from incoming notifications.
 */
public class RequestHead {

    /** 报文版本 */
    private String version;
    /** 应用ID */
    private String appId;
    /** 接口名 */
    private String function;
    /** 请求时间 yyyyMMddHHmmss */
    private String reqTime;
    /** 时区 */
    private String reqTimeZone;
    /** 请求报文ID */
    private String reqMsgId;
    /** 字符集 */
    private String inputCharset;
    /** 签名方式 */
    private String signType;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setReqTime(String reqTime) {
        this.reqTime = reqTime;
    }

    public void setReqTimeZone(String reqTimeZone) {
        this.reqTimeZone = reqTimeZone;
    }

    public String getReqMsgId() {
        return reqMsgId;
    }

    public void setReqMsgId(String reqMsgId) {
        this.reqMsgId = reqMsgId;
    }

    public void setInputCharset(String inputCharset) {
        this.inputCharset = inputCharset;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }
}
