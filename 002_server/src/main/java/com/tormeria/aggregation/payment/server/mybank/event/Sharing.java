package com.tormeria.aggregation.payment.server.mybank.event;

import lombok.Data;

/**
 * The payload of a SharingNotifyEvent: which order a share result came in for.
 */
@Data
public class Sharing {
    /**
     * 商户订单号
     */
    private String outTradeNo;
    /**
     * 分账通知状态
     */
    private Integer status;
}
