package com.tormeria.aggregation.payment.server.wxpay;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 微信分账接收方：分账请求 receivers JSON 中的一项
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ProfitSharingDetail {

    /**
     * 接收方类型：MERCHANT_ID / PERSONAL_OPENID
     */
    private String type;

    /**
     * 接收方账号
     */
    private String account;

    /**
     * 分账金额，单位分
     */
    private Integer amount;

    /**
     * 分账描述
     */
    private String description;
}
