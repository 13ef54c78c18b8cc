package com.tormeria.aggregation.payment.server.rabbitmq;

import java.io.Serializable;

import lombok.Data;

/**
 * 业务回调消息
 */
@Data
public class RabbitInfo implements Serializable {

    //回调类型："refund" 为退款回调，其余为支付回调
    private String type;

    //业务服务回调地址
    private String url;

    //回调内容（ResponseNotifyRestVo / ResponseRefundNotifyRestVo 的 JSON）
    private String notifyRestVo;

}
