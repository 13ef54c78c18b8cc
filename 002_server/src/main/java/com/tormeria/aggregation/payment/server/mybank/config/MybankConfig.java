package com.tormeria.aggregation.payment.server.mybank.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 网商银行接口配置. serverUrl is static because the clients are built with new; Spring fills it
 * from the setting mybank.serverUrl when this bean is created.
 */
@Component
public class MybankConfig {

    /**
     * 网商银行接口地址
     */
    public static String serverUrl;

    @Value("${mybank.serverUrl}")
    public void setServerUrl(String serverUrl) {
        MybankConfig.serverUrl = serverUrl;
    }
}
