/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class MybankApiException, which no
 * registry serves. Written from its callers in this project (addition/MybankAddition reads
 * getErrMsg), called members only.
 */
package com.tormeria.aggregation.payment.server.mybank;

/**
 * Thrown when a call to the bank cannot be made or its answer cannot be trusted: transport error,
 * HTTP error, bad signature, or an XML document that cannot be read.
 */
public class MybankApiException extends Exception {

    private final String errMsg;

    public MybankApiException(String errCode, String errMsg) {
        super(errCode + ":" + errMsg);
        this.errMsg = errMsg;
    }

    public MybankApiException(String errCode, String errMsg, Throwable cause) {
        super(errCode + ":" + errMsg, cause);
        this.errMsg = errMsg;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
