/*
 * Serializable message body that carries a trade channel, Redis key and merchant order number
 * through RabbitMQ.
 */
package com.tormeria.aggregation.payment.server.rabbitmq;

import java.io.Serializable;

import lombok.Data;

@Data
public class OrderRabbitInfo implements Serializable{


    //交易渠道
    private String tradeChannl;

    //redis的key值
    private String redisKey;

    //商户订单号
    private String outTradeNo;

}
