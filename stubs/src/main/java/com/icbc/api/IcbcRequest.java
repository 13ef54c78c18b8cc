/*
 * Stand-in for the request side of the ICBC open-API SDK, which no registry serves. Written from
 * its caller in this project (service/impl/ICBCPayServiceImpl: setServiceUrl and setBizContent on
 * every request), called members only.
 */
package com.icbc.api;

public abstract class IcbcRequest<T extends IcbcResponse> {

    /** The gateway address of this API; the client posts the request there. */
    private String serviceUrl;

    /** 业务参数, sent as the JSON text of biz_content. */
    private BizContent bizContent;

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public BizContent getBizContent() {
        return bizContent;
    }

    public void setBizContent(BizContent bizContent) {
        this.bizContent = bizContent;
    }

    /** The class the answer's response_biz_content is read into. */
    public abstract Class<T> getResponseClass();
}
