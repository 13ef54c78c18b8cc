/*
 * Runs payment creation as a fixed sequence: paymentHandle writes the merchant code into the
 * request object, then a subclass adds payment parameters, then the subclass's pay step runs. The
 * steps share state only through the mutated request object and the subclass's own fields.
 */
package com.tormeria.aggregation.payment.server.core;

import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.server.mapper.PayMchMapper;
import com.tormeria.aggregation.payment.server.utils.SpringUtils;

import javax.servlet.http.HttpServletRequest;

public abstract class PaymentHandler {
    private PayMchMapper payMchMapper = SpringUtils.getBean(PayMchMapper.class);

    public void paymentHandle(HttpServletRequest request, RequestCreateOrderVo reqVo) {
        getPaymentConfig(reqVo);
        aggregatePaymentParam(request, reqVo);
        pay();
    }

    protected void getPaymentConfig(RequestCreateOrderVo reqVo) {
        String applyCode = reqVo.getApplyCode();
        // Example: apply code A1 with no mapped row yields merchant code A1.
        String mchCode = payMchMapper.getMchCodeByApplyCode(applyCode);
        // Without a mapped merchant the apply code is used as merchant code
        if (mchCode == null) {
            reqVo.setMchCode(applyCode);
        } else {
            reqVo.setMchCode(mchCode);
        }
    }

    protected abstract void aggregatePaymentParam(HttpServletRequest request, RequestCreateOrderVo reqVo);

    protected abstract void pay();


}
