/*
 * Publishes payment-related messages to RabbitMQ through Spring's AmqpTemplate, each method using
 * a fixed exchange and routing key. Most methods send to exchangeB with a per-message expiration
 * in milliseconds and persistent delivery, so each message waits out its delay on the queue it
 * lands in. pushA and pushOrderOverTime send with no expiration. pushOrderOverTimeDelay first
 * writes an order key through RedisTemplateService, then sends with the fixed thirty-minute
 * expiration.
 */
package com.tormeria.aggregation.payment.server.rabbitmq;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.server.service.RedisTemplateService;

import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.amqp.core.MessageDeliveryMode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * rabbitMq生产者
 */

@Component
public class RabbitProduct {

    /**
     * Each convertAndSend hands the payload to this template's configured message converter, so
     * RabbitInfo and OrderRabbitInfo bodies take whatever format that converter produces.
     */
    @Autowired
    private AmqpTemplate amqpTemplate;

    /**
     * Used only by pushOrderOverTimeDelay, to record the pending order before its delay message
     * goes out.
     */
    @Autowired
    private RedisTemplateService redisTemplateService;

    /**
     * Order timeout in milliseconds: 30 × 60 × 1000 = 1,800,000, or thirty minutes.
     * pushOrderOverTimeDelay uses it as is for the message expiration, and passes 1,800,000 / 1000
     * × 2 = 3600 to addLock for the Redis key.
     */
    public static final int ORDEROVERTIME = 30 * 60 * 1000;

    /**
     * 微信支付发送消息
     *
     * @param rabbitInfo
     */
    public void pushA(RabbitInfo rabbitInfo) {
        // No post-processor here, so no expiration or delivery mode is set, unlike the exchangeB
        // methods.
        amqpTemplate.convertAndSend("byh-aggregation-payment-exchangeA-new",
                "notifyKey-new",
                rabbitInfo);
    }

    /**
     * 微信支付发送消息
     *
     * @param rabbitInfo
     */
    public void pushB(RabbitInfo rabbitInfo, int delay) {
        // pushB through pushJ all target exchangeB and differ only in routing key, so the key
        // alone decides which queue, and hence which consumer, receives the message.
        amqpTemplate.convertAndSend("byh-aggregation-payment-exchangeB-new",
                "notifyKey-new", rabbitInfo,
                msg -> {
                    // RabbitMQ reads expiration as a string of milliseconds: a delay of 5000
                    // becomes "5000", and an unconsumed message leaves its queue after five
                    // seconds, dropped or dead-lettered according to that queue's setup.
                    msg.getMessageProperties().setExpiration(String.valueOf(delay));
                    // Asks the broker to store the message on disk, so that on a durable queue it
                    // survives a broker restart while waiting out its expiration.
                    msg.getMessageProperties().setDeliveryMode(MessageDeliveryMode.PERSISTENT);
                    return msg;
                });
    }

    /**
     * 微信退款发送消息
     *
     * @param rabbitInfo
     */
    public void pushC(RabbitInfo rabbitInfo, int delay) {
        amqpTemplate.convertAndSend("byh-aggregation-payment-exchangeB-new",
                "notifyKeyC-new", rabbitInfo,
                msg -> {
                    msg.getMessageProperties().setExpiration(String.valueOf(delay));
                    msg.getMessageProperties().setDeliveryMode(MessageDeliveryMode.PERSISTENT);
                    return msg;
                });
    }

    /**
     * 支付宝支付发送消息
     *
     * @param rabbitInfo
     */
    public void pushD(RabbitInfo rabbitInfo, int delay) {
        amqpTemplate.convertAndSend("byh-aggregation-payment-exchangeB-new",
                "notifyKeyD-new", rabbitInfo,
                msg -> {
                    msg.getMessageProperties().setExpiration(String.valueOf(delay));
                    msg.getMessageProperties().setDeliveryMode(MessageDeliveryMode.PERSISTENT);
                    return msg;
                });
    }

    /**
     * 支付宝撤销发送消息
     *
     * @param rabbitInfo
     * @param delay
     */
    public void pushE(RabbitInfo rabbitInfo, int delay) {
        amqpTemplate.convertAndSend("byh-aggregation-payment-exchangeB-new",
                "notifyKeyE-new", rabbitInfo,
                msg -> {
                    msg.getMessageProperties().setExpiration(String.valueOf(delay));
                    msg.getMessageProperties().setDeliveryMode(MessageDeliveryMode.PERSISTENT);
                    return msg;
                });
    }

    /**
     * 支付宝退款发送消息
     *
     * @param rabbitInfo
     * @param delay
     */
    public void pushF(RabbitInfo rabbitInfo, int delay) {
        amqpTemplate.convertAndSend("byh-aggregation-payment-exchangeB-new",
                "notifyKeyF-new", rabbitInfo,
                msg -> {
                    msg.getMessageProperties().setExpiration(String.valueOf(delay));
                    msg.getMessageProperties().setDeliveryMode(MessageDeliveryMode.PERSISTENT);
                    return msg;
                });
    }

    /**
     * 微信撤销发送消息
     *
     * @param rabbitInfo
     * @param delay
     */
    public void pushG(RabbitInfo rabbitInfo, int delay) {
        amqpTemplate.convertAndSend("byh-aggregation-payment-exchangeB-new",
                "notifyKeyG-new", rabbitInfo,
                msg -> {
                    msg.getMessageProperties().setExpiration(String.valueOf(delay));
                    msg.getMessageProperties().setDeliveryMode(MessageDeliveryMode.PERSISTENT);
                    return msg;
                });
    }

    /**
     * 延迟发送消息，交给mq重试
     *
     * @param rabbitInfo
     * @param delay
     */
    public void pushH(RabbitInfo rabbitInfo, int delay) {
        amqpTemplate.convertAndSend("byh-aggregation-payment-exchangeB-new",
                "notifyKeyH-new", rabbitInfo,
                msg -> {
                    msg.getMessageProperties().setExpiration(String.valueOf(delay));
                    msg.getMessageProperties().setDeliveryMode(MessageDeliveryMode.PERSISTENT);
                    return msg;
                });
    }

    /**
     * 微信统一支付退款
     *
     * @param rabbitInfo
     * @param delay
     */
    public void pushJ(RabbitInfo rabbitInfo, int delay) {
        amqpTemplate.convertAndSend("byh-aggregation-payment-exchangeB-new",
                "notifyKeyJ-new", rabbitInfo,
                msg -> {
                    msg.getMessageProperties().setExpiration(String.valueOf(delay));
                    msg.getMessageProperties().setDeliveryMode(MessageDeliveryMode.PERSISTENT);
                    return msg;
                });
    }


    /**
     * 发送订单超时消息
     *
     * @param orderRabbitInfo
     */
    public void pushOrderOverTime(OrderRabbitInfo orderRabbitInfo) {
        // Same routing key as the delayed variant but a different exchange, with no expiration and
        // no Redis key, so the timeout message is not held back.
        amqpTemplate.convertAndSend("byh-aggregation-payment-exchange-orderOverTime-new",
                "delay-orderOverTime-new",
                orderRabbitInfo);
    }


    /**
     * 发送订单超时延迟消息，30分钟后过期
     *
     * @param orderRabbitInfo
     */
    public void pushOrderOverTimeDelay(OrderRabbitInfo orderRabbitInfo) {
        // The order's key stands while it waits for payment: the timeout consumer acts only if it
        // is still there, and the notify handlers delete it once the order is paid.
        redisTemplateService.addLock(orderRabbitInfo.getRedisKey(), orderRabbitInfo.getOutTradeNo(), ORDEROVERTIME / 1000 * 2);
        // Sent only after the Redis key is written, so the key the consumer checks already exists
        // by the time the message expires.
        amqpTemplate.convertAndSend("byh-aggregation-payment-exchange-orderOverTime-delay-new",
                "delay-orderOverTime-new",
                orderRabbitInfo,
                msg -> {
                    msg.getMessageProperties().setExpiration(String.valueOf(ORDEROVERTIME));
                    msg.getMessageProperties().setDeliveryMode(MessageDeliveryMode.PERSISTENT);
                    return msg;
                });
    }

    /**
     * 同步发送mq，完成后续操作
     * @param synchroNotifyRabbit
     */
    public void synchroNotifyOrderPush(SynchroNotifyRabbit synchroNotifyRabbit) {
        // The payload is turned into a JSON string with fastjson before sending, so the consumer
        // gets text and must parse it back into SynchroNotifyRabbit.
        amqpTemplate.convertAndSend("byh-aggregation-payment-exchange-synchro-notify-new",
                "x-dead-synchro-Notify-new",
                JSONObject.toJSONString(synchroNotifyRabbit)); }
}
