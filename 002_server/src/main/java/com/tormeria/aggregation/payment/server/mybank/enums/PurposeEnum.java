package com.tormeria.aggregation.payment.server.mybank.enums;

/**
 * 分账用途. The constant's name is what is sent to the bank as the purpose.
 */
public enum PurposeEnum {

    /**
     * 垫资
     */
    ADVANCE_FUND

}
