/*
 * Plain holder for a service provider's app id, account and key pair.
 */
package com.tormeria.aggregation.payment.server.bo.ali;

import lombok.Data;

/**
 * 支付宝服务商配置（isv_info.param 的 JSON）
 */
@Data
public class AliIsvInfo {

    private String appId;
    private String mchAccount;
    private String privateKey;
    private String publicKey;

}
