/*
 * Holds the Alipay agentOpParam fields: the app types to authorize, the provider's app id, the
 * redirect URI and a state value.
 */
package com.tormeria.aggregation.payment.server.bo.ali;

import lombok.Data;

/**
 * 支付宝三方应用授权（服务商代商家授权）任务参数 agentOpParam
 */
@Data
public class AgentOpParam {

    private String[] appTypes;
    private String isvAppId;
    private String redirectUri;
    private String state;

}
