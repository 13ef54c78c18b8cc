/*
 * Handles a UnionPay H5 payment. It uses the same steps as the other handlers: load the bill by
 * order number, set channel and product, require a merchant channel configuration, save the bill,
 * then call the UnionPay service. It is registered in PayFactory under the UnionPay channel's
 * display name.
 */
package com.tormeria.aggregation.payment.server.business;

import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.tormeria.aggregation.payment.server.service.MchChanService;
import com.tormeria.aggregation.payment.server.service.PayBillService;
import com.tormeria.aggregation.payment.server.service.impl.UnionPayServiceImpl;
import com.tormeria.framework.response.BaseResponse;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class H5Pay implements IPay, InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(H5Pay.class);

    @Autowired
    private PayBillService payBillService;

    @Autowired
    private MchChanService mchChanService;

    @Autowired
    private UnionPayServiceImpl unionPayService;

    @Override
    public BaseResponse<String> pay(HttpServletRequest request, RequestCreateOrderVo requestCreateOrderVo) {
        PayBill payBill = payBillService.getByOutTradeNo(requestCreateOrderVo.getOutTradeNo());
        if (null == payBill) {
            return BaseResponse.error("账单不存在!");
        }
        payBill.setTradeChannel(PayChanEnum.UNIONPAY.getDisplay());//渠道
        // The product is the literal "H5", not an enum display value, and it must equal the type
        // stored in the merchant configuration for the lookup below to succeed.
        payBill.setTradeType("H5");//产品
        // Only the record's existence is checked here; its contents are not read in this method.
        MchChan mchChan = mchChanService.getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(), payBill.getTradeChannel(), payBill.getTradeType());
        if (null == mchChan) {
            return BaseResponse.error("商户配置信息不存在，请联系支付系统管理人员检查配置");
        }
        if (null != payBill) {
            payBillService.update(payBill);
            log.info("账单内容：{}", payBill.toString());
            // Copied from the bill rather than from constants, so the request always matches what
            // was just saved.
            requestCreateOrderVo.setPayChannel(payBill.getTradeChannel());
            requestCreateOrderVo.setPayType(payBill.getTradeType());
            // Only the request and the updated request object are passed; the UnionPay service
            // does not receive the bill itself.
            return unionPayService.createOrder(request, requestCreateOrderVo);
        } else {
            return BaseResponse.error("账单不存在!");
        }
    }

    @Override
    public void afterPropertiesSet() {
        // This handler answers every lookup of the UnionPay display name, whatever product the
        // caller wants.
        PayFactory.register(PayChanEnum.UNIONPAY.getDisplay(), this);
    }
}
