/*
 * Builds WeChat Pay and profit-sharing service clients, either from the shared base and notify
 * settings alone or with one merchant's parameters added on top. The parameterless methods give a
 * client with no merchant identity, and the WxPayParam overloads add app id, merchant id, key and
 * optional sub-merchant fields. Each call builds a new config and service, so each caller owns the
 * result.
 */
package com.tormeria.aggregation.payment.server.config;

import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.github.binarywang.wxpay.config.WxPayConfig;
import com.github.binarywang.wxpay.service.ProfitSharingService;
import com.github.binarywang.wxpay.service.WxPayService;
import com.github.binarywang.wxpay.service.impl.ProfitSharingServiceImpl;
import com.github.binarywang.wxpay.service.impl.WxPayServiceImpl;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

@Component
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS, value = "prototype")
public class WxPayConfiguration {

    @Value("${wx.pay.payNotifyUrl}")
    private String payNotifyUrl;

    @Value("${wx.pay.baseUrl}")
    private String payBaseUrl;


    /**
     * Sets only the base URL, notify URL, sign type and sandbox flag; no merchant id or keys are set here.
     */
    public WxPayService wxService(){
        //微信配置
        WxPayConfig payConfig = new WxPayConfig();
        payConfig.setPayBaseUrl(payBaseUrl);
        // trimToNull turns a blank or whitespace-only notify setting into null rather than an
        // empty string.
        payConfig.setNotifyUrl(StringUtils.trimToNull(payNotifyUrl));
        payConfig.setSignType(StringUtils.trimToNull("MD5"));
        payConfig.setUseSandboxEnv(false);

        WxPayService wxPayService = new WxPayServiceImpl();
        wxPayService.setConfig(payConfig);
        return wxPayService;
    }

    /**
     * 微信分账所需要的
     * @return
     */
    public ProfitSharingService profitSharingService(){
        // Wraps the parameterless client, so the result carries no merchant id or key; wxService()
        // is called directly on this instance, not through the proxy.
        ProfitSharingService profitSharingService = new ProfitSharingServiceImpl(wxService());
        return profitSharingService;
    }

    /**
     * 按商户的支付参数构建微信支付服务：appId、商户号(mchAccount)、商户密钥(mchPublicKey)、
     * 子商户appId和子商户号(为空时不设置)、证书路径(keyPath)
     */
    public WxPayService wxService(WxPayParam wxPayParam){
        WxPayConfig payConfig = new WxPayConfig();
        payConfig.setPayBaseUrl(payBaseUrl);
        payConfig.setNotifyUrl(StringUtils.trimToNull(payNotifyUrl));
        payConfig.setSignType("MD5");
        payConfig.setUseSandboxEnv(false);
        payConfig.setAppId(wxPayParam.getAppId());
        payConfig.setMchId(wxPayParam.getMchAccount());
        payConfig.setMchKey(wxPayParam.getMchPublicKey());
        // defaultIfBlank maps null, empty or spaces-only ids to null, so an input of " " becomes
        // null; a merchant without a sub-merchant therefore leaves both sub fields unset.
        payConfig.setSubAppId(StringUtils.defaultIfBlank(wxPayParam.getSubAppId(), null));
        payConfig.setSubMchId(StringUtils.defaultIfBlank(wxPayParam.getSubMchId(), null));
        payConfig.setKeyPath(wxPayParam.getKeyPath());

        WxPayService wxPayService = new WxPayServiceImpl();
        wxPayService.setConfig(payConfig);
        return wxPayService;
    }

    /**
     * 按商户的支付参数构建微信分账服务
     */
    public ProfitSharingService profitSharingService(WxPayParam wxPayParam){
        // Same wrapping as the parameterless variant, but over a client that holds this merchant's
        // keys.
        return new ProfitSharingServiceImpl(wxService(wxPayParam));
    }
}
