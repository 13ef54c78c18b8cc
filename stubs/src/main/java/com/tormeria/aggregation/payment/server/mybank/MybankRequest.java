/*
 * Stand-in for the request side of the MYbank (网商银行) bkcloudfunds open-API SDK, which no registry
 * serves. Written from its callers in this project: every request class is built with the app id
 * and given its body model with setRequestBody; this is what DefaultMybankClient needs from them.
 */
package com.tormeria.aggregation.payment.server.mybank;

public interface MybankRequest<T extends MybankResponse> {

    /** 接口名, written to the request head as Function. */
    String getApiFunction();

    /** 接口版本, written to the request head as Version. */
    String getApiVersion();

    /** 应用ID, written to the request head as AppId. */
    String getAppId();

    /** The body model, written field by field into the request body. */
    Object getRequestBody();

    /** The class the answer is read into. */
    Class<T> getResponseClass();
}
