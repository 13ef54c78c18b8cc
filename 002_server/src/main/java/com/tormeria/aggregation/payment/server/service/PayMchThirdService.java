package com.tormeria.aggregation.payment.server.service;

import com.tormeria.aggregation.payment.common.model.PayMchThird;

import java.util.List;

/**
 * @Description: 商户支付渠道实现接口
 */
public interface PayMchThirdService {
    /**
     * 从数据库中查询商户第三方信息
     *
     * @param mchId
     * @param type
     * @return
     */
    List<PayMchThird> queryThirdMch(Long mchId, String type);
}
