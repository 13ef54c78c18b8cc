/*
 * Carries the result of a synchronous WeChat or Alipay payment, along with the trade's keys and
 * start time, as the message that RabbitProduct.synchroNotifyOrderPush writes to JSON. Lombok
 * @Data supplies the getters that this serialization reads.
 */
package com.tormeria.aggregation.payment.server.rabbitmq;

import com.alipay.api.response.AlipayTradePayResponse;
import com.github.binarywang.wxpay.bean.result.WxPayMicropayResult;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * @Description: 微信支付宝同步通知队列消息
 */

@Data
public class SynchroNotifyRabbit implements Serializable {
    private WxPayMicropayResult wxPayMicropayResult;
    private AlipayTradePayResponse alipayTradePayResponse;
    private Date tradeStartTime;
    private String tradeChannl;
    private String redisKey;
    private String outTradeNo;
    private String dealTradeNo;

    /**
     * Needed by JSON deserializers that create an empty instance and then fill it through the
     * setters.
     */
    public SynchroNotifyRabbit(){}

    public SynchroNotifyRabbit(WxPayMicropayResult wxPayMicropayResult, AlipayTradePayResponse alipayTradePayResponse, Date tradeStartTime, String tradeChannl, String redisKey, String outTradeNo, String dealTradeNo) {
        this.wxPayMicropayResult = wxPayMicropayResult;
        this.alipayTradePayResponse = alipayTradePayResponse;
        this.tradeStartTime = tradeStartTime;
        this.tradeChannl = tradeChannl;
        this.redisKey = redisKey;
        this.outTradeNo = outTradeNo;
        this.dealTradeNo =dealTradeNo;
    }
}
