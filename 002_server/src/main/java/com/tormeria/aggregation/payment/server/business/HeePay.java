/*
 * Handles a payment that is routed to HyPayTrade. The channel and product come from the caller's
 * request rather than being fixed. A merchant configuration with a non-null param must exist for
 * that pair. The bill is changed only in memory and not saved, and the request is forwarded
 * unchanged. It is registered in PayFactory under the HEEPAY display name.
 */
package com.tormeria.aggregation.payment.server.business;

import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.tormeria.aggregation.payment.server.hypay.HyPayTrade;
import com.tormeria.aggregation.payment.server.service.MchChanService;
import com.tormeria.aggregation.payment.server.service.PayBillService;
import com.tormeria.framework.response.BaseResponse;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HeePay implements IPay, InitializingBean {
    @Autowired
    private HyPayTrade hyPayTrade;

    @Autowired
    private MchChanService mchChanService;

    @Autowired
    private PayBillService payBillService;

    @Override
    public BaseResponse pay(HttpServletRequest request, RequestCreateOrderVo requestCreateOrderVo) {
        PayBill payBill = payBillService.getByOutTradeNo(requestCreateOrderVo.getOutTradeNo());
        if (null == payBill) {
            return BaseResponse.error("账单不存在!");
        }
        // Because these come from the request, the factory key and the channel set on the bill
        // need not be the same value.
        payBill.setTradeChannel(requestCreateOrderVo.getPayChannel());
        payBill.setTradeType(requestCreateOrderVo.getPayType());
        MchChan mchChan = mchChanService.getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(), payBill.getTradeChannel(), payBill.getTradeType());
        // A configuration record whose param is null is treated the same as no record at all; the
        // ternary folds both cases into one check.
        String param = null == mchChan ? null : mchChan.getParam();
        if (null == param) {
            return BaseResponse.error("商户配置信息不存在，请联系支付系统管理人员检查配置");
        }
        if (null != payBill) {
            // No update is made to the bill, so the channel and type set above are not persisted
            // by this method.
            return this.hyPayTrade.createOrders(request, requestCreateOrderVo);
        } else {
            return BaseResponse.error("账单不存在!");
        }

    }



    @Override
    public void afterPropertiesSet() throws Exception {
        // Declares throws Exception, unlike the other handlers, but the shown body throws nothing
        // itself.
        PayFactory.register(PayChanEnum.HEEPAY.getDisplay(), this);

    }
}
