/*
 * Holds the code and state delivered by the app-authorization callback.
 */
package com.tormeria.aggregation.payment.server.bo.ali;

import lombok.Data;

/**
 * 支付宝三方应用授权回调参数
 */
@Data
public class AliAuthNotifyResp {

    private String app_auth_code;
    private String state;

}
