/*
 * Builds a WeChat Pay v3 client for a transfer merchant from a WxPayV3 record, pointed at the
 * configured v3 host. Unlike the media variant it also sets the certificate serial number. Each
 * call returns a new config and service, and the prototype-scoped proxy gives each call its own
 * instance.
 */
package com.tormeria.aggregation.payment.server.config;

import com.tormeria.aggregation.payment.common.vo.transfer.WxPayV3;
import com.github.binarywang.wxpay.config.WxPayConfig;
import com.github.binarywang.wxpay.service.WxPayService;
import com.github.binarywang.wxpay.service.impl.WxPayServiceImpl;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

@Component
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS, value = "prototype")
public class WxPayV3Configuration {
    @Value("${wx.pay.v3BaseUrl}")
    private String v3BaseUrl;

    /**
     * 初始化预下单参数
     * @param wxPayV3 微信配置类
     * @return 配置
     */
    public WxPayService wxService(WxPayV3 wxPayV3){
        // 微信配置
        WxPayConfig payConfig = new WxPayConfig();
        // The v3 host is the setting wx.pay.v3BaseUrl; sandbox is off below.
        payConfig.setPayBaseUrl(v3BaseUrl);
        payConfig.setPrivateKeyPath(wxPayV3.getPrivateKeyPath());
        payConfig.setPrivateCertPath(wxPayV3.getPrivateCertPath());
        payConfig.setApiV3Key(wxPayV3.getApiV3Key());
        payConfig.setMchId(wxPayV3.getMerchantId());
        // The serial number is copied as given along with the other key fields; nothing here
        // checks it against the certificate at the cert path.
        payConfig.setCertSerialNo(wxPayV3.getSerialNo());
        payConfig.setUseSandboxEnv(false);

        WxPayService wxPayService = new WxPayServiceImpl();
        wxPayService.setConfig(payConfig);
        return wxPayService;
    }
}
