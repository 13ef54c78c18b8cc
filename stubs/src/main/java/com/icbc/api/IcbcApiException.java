/*
 * Stand-in for the ICBC open-API SDK class com.icbc.api.IcbcApiException, which no registry
 * serves. Written from its caller in this project (service/impl/ICBCPayServiceImpl catches it and
 * logs getMessage), called members only.
 */
package com.icbc.api;

/**
 * Thrown when a gateway call cannot be made or its answer cannot be trusted.
 */
public class IcbcApiException extends Exception {

    public IcbcApiException(String message) {
        super(message);
    }

    public IcbcApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
