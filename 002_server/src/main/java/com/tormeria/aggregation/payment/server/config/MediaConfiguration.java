/*
 * Builds a WeChat Pay service client for one merchant from a key record, pointed at the configured
 * v3 host. The bean is prototype-scoped behind a class proxy, and each wxService call makes a new
 * config and service, so callers share no state beyond the injected host.
 */
package com.tormeria.aggregation.payment.server.config;

import com.tormeria.aggregation.payment.common.vo.ConfigKeyVO;
import com.github.binarywang.wxpay.config.WxPayConfig;
import com.github.binarywang.wxpay.service.WxPayService;
import com.github.binarywang.wxpay.service.impl.WxPayServiceImpl;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

@Component
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS, value = "prototype")
public class MediaConfiguration {
    @Value("${wx.pay.v3BaseUrl}")
    private String v3BaseUrl;

    /**
     * 初始化预下单参数
     * @param configKey 微信配置类
     * @return 配置
     */
    public WxPayService wxService(ConfigKeyVO configKey){
        // 微信配置
        WxPayConfig payConfig = new WxPayConfig();
        // The v3 host is the setting wx.pay.v3BaseUrl; sandbox is also turned off below.
        payConfig.setPayBaseUrl(v3BaseUrl);
        // Key and certificate paths are passed through as given, and nothing here checks that the
        // files exist; a null configKey fails with NullPointerException at this first getter.
        payConfig.setPrivateKeyPath(configKey.getPrivateKeyPath());
        payConfig.setPrivateCertPath(configKey.getPrivateCertPath());
        payConfig.setApiV3Key(configKey.getApiV3Key());
        payConfig.setMchId(configKey.getMerchantId());
        payConfig.setUseSandboxEnv(false);

        WxPayService wxPayService = new WxPayServiceImpl();
        wxPayService.setConfig(payConfig);
        return wxPayService;
    }
}
