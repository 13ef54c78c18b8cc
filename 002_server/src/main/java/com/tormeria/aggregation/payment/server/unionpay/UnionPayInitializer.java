/*
 * Loads the UnionPay SDK's properties into the shared SDKConfig instance once, when Spring
 * finishes setting up this bean during context startup.
 */
package com.tormeria.aggregation.payment.server.unionpay;

import com.tormeria.aggregation.payment.server.unionpay.sdk.SDKConfig;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

@Component
public class UnionPayInitializer implements InitializingBean {
    @Override
    public void afterPropertiesSet() throws Exception {
        // 初始化java sdk
        SDKConfig.getConfig().loadPropertiesFromSrc();
    }
}
