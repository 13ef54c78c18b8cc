/*
 * Pairs each constant with a fixed client name string, which getName returns.
 */
package com.tormeria.aggregation.payment.server.business;

public enum UserAgentEnum {
    AliPayClient("AlipayClient"),
    MicroMessenger("MicroMessenger")

            ;

    private String name;

    UserAgentEnum(String name) {
        this.name = name;

    }

    public String getName() {
        return name;
    }


}
