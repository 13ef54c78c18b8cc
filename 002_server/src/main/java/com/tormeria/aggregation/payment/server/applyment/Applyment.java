/*
 * Contract for one section builder: build writes its part into the shared request, and required,
 * true by default, lets an implementation skip a purchase.
 */
package com.tormeria.aggregation.payment.server.applyment;

import com.tormeria.aggregation.payment.common.vo.MerchantPurchaseVO;
import com.github.binarywang.wxpay.bean.applyment.WxPayApplyment4SubCreateRequest;

public interface Applyment {

    void build(MerchantPurchaseVO merchantPurchaseVO, WxPayApplyment4SubCreateRequest wxPayApplyment4SubCreateRequest);

    default boolean required(MerchantPurchaseVO merchantPurchaseVO){
        return true;
    }
}
