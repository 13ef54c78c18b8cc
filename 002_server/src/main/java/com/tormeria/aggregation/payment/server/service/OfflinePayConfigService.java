package com.tormeria.aggregation.payment.server.service;

import com.tormeria.aggregation.payment.common.payparam.WxPayParam;

/**
 * 线下支付配置
 */
public interface OfflinePayConfigService {

    /**
     * 根据商户号、渠道编码和业务编码查询支付配置
     *
     * @param mchCode
     * @param chanCode
     * @param serviceCode
     * @return
     */
    WxPayParam getOfflinePayConfigByCodeAndChanId(String mchCode, String chanCode, String serviceCode);
}
