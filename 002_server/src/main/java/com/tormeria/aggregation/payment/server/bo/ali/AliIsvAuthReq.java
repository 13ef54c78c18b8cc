/*
 * Lombok @Data generates accessors, equals, hashCode and toString for these three request fields.
 */
package com.tormeria.aggregation.payment.server.bo.ali;

import lombok.Data;

@Data
public class AliIsvAuthReq {

    private String platformCode;
    private String taskType;
    private AgentOpParam agentOpParam;

}
