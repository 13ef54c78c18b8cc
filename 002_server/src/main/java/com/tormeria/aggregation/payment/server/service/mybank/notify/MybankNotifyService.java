package com.tormeria.aggregation.payment.server.service.mybank.notify;

/**
 * 三方公共回调处理接口
 */
public interface MybankNotifyService {
    /**
     * 回调处理
     * @param xmlContext 请求内容
     * @param function MybankConstant
     * @param privateKey 接入机构私钥
     * @return String返回内容
     */
    String notifyHandle(String xmlContext, String function, String privateKey) throws Exception;
}
