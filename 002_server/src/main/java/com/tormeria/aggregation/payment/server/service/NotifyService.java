package com.tormeria.aggregation.payment.server.service;

/**
 * 业务服务回调
 */
public interface NotifyService {

    /**
     * 查找业务服务回调地址并推送回调内容
     *
     * @param type         "refund" 为退款回调，其余为支付回调
     * @param notifyRestVo 回调内容的JSON字符串
     */
    void notify(String type, String notifyRestVo);
}
