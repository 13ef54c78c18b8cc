/*
 * Two bare constants, PLATFORM and MERCHANT, with no fields or methods.
 */
package com.tormeria.aggregation.payment.server.enums;

public enum ThirdMchEnum {

    PLATFORM,
    MERCHANT

}
