/*
 * Lombok-generated accessors, equals, hashCode and toString for a bill's service code, environment
 * and mark values.
 */
package com.tormeria.aggregation.payment.server.pojo;

import lombok.Data;

@Data
public class BillEnvironmentEntity {
    private String s;
    private String serviceCode;

    private String e;

    private String env;

    private String m;

    private String mark;
}
