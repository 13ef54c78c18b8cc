/*
 * Builds a WeChat Pay service for the platform merchant from a key record, in the same way as the
 * media variant but without setting a base URL, so the config keeps WxPayConfig's default host.
 */
package com.tormeria.aggregation.payment.server.config;

import com.tormeria.aggregation.payment.common.vo.ConfigKeyVO;
import com.github.binarywang.wxpay.config.WxPayConfig;
import com.github.binarywang.wxpay.service.WxPayService;
import com.github.binarywang.wxpay.service.impl.WxPayServiceImpl;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

@Component
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS, value = "prototype")
public class MerchantPurchaseConfiguration {
    public WxPayService wxService(ConfigKeyVO configKey){
        // 平台商微信配置
        WxPayConfig payConfig = new WxPayConfig();
        payConfig.setPrivateKeyPath(configKey.getPrivateKeyPath());
        payConfig.setPrivateCertPath(configKey.getPrivateCertPath());
        payConfig.setApiV3Key(configKey.getApiV3Key());
        payConfig.setMchId(configKey.getMerchantId());
        payConfig.setUseSandboxEnv(false);

        // A new service is made on each call and bound only to this new config, so one merchant's
        // keys are not carried into another merchant's client.
        WxPayService wxPayService = new WxPayServiceImpl();
        wxPayService.setConfig(payConfig);
        return wxPayService;
    }
}
