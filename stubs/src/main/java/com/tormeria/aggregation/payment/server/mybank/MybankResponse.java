/*
 * Stand-in for the response side of the MYbank (网商银行) bkcloudfunds open-API SDK, which no registry
 * serves. Written from its callers in this project (getRequestContent and getXmlContent are logged
 * by MybankAddition and MybankProfitSharing).
 */
package com.tormeria.aggregation.payment.server.mybank;

public abstract class MybankResponse {

    /** The raw answer document, as received. */
    private String xmlContent;

    /** The signed request document that was sent. */
    private String requestContent;

    public String getXmlContent() {
        return xmlContent;
    }

    public void setXmlContent(String xmlContent) {
        this.xmlContent = xmlContent;
    }

    public String getRequestContent() {
        return requestContent;
    }

    public void setRequestContent(String requestContent) {
        this.requestContent = requestContent;
    }
}
