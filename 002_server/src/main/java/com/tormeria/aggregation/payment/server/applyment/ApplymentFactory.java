/*
 * Assembles a complete applyment request by running every Applyment bean from the Spring context
 * against one new request object.
 */
package com.tormeria.aggregation.payment.server.applyment;

import com.tormeria.aggregation.payment.common.vo.MerchantPurchaseVO;
import com.tormeria.aggregation.payment.server.utils.SpringUtils;
import com.github.binarywang.wxpay.bean.applyment.WxPayApplyment4SubCreateRequest;

import java.util.Map;

public class ApplymentFactory {

    /**
     * 组装 参数
     * @param merchantPurchaseVO
     * @return
     */
    public static WxPayApplyment4SubCreateRequest getInstance(MerchantPurchaseVO merchantPurchaseVO){

        WxPayApplyment4SubCreateRequest wxPayApplyment4SubCreateRequest = new WxPayApplyment4SubCreateRequest();
        // 组装
        Map<String, Applyment> map = SpringUtils.getApplicationContext().getBeansOfType(Applyment.class);
        // Each bean whose required check passes writes its own section into the same request. The
        // iteration order is whatever the returned map gives, and a builder that throws aborts the
        // whole assembly.
        map.entrySet().stream().forEach(r->{
            Applyment value = r.getValue();
            if (value.required(merchantPurchaseVO)){
                value.build(merchantPurchaseVO, wxPayApplyment4SubCreateRequest);
            }

        });

        return wxPayApplyment4SubCreateRequest;
    }
}
