/*
 * Handles an Alipay WAP payment. It loads the stored bill by the caller's order number and stamps
 * it with the Alipay channel and WAP product. It then checks that the merchant has a channel
 * configuration for that pair, saves the bill and hands off to the Alipay service. The instance
 * registers itself in PayFactory under the Alipay channel's display name, and callers reach it
 * through that registry.
 */
package com.tormeria.aggregation.payment.server.business;

import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.server.enums.AliPayTradeTypeEnum;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.tormeria.aggregation.payment.server.service.MchChanService;
import com.tormeria.aggregation.payment.server.service.PayBillService;
import com.tormeria.aggregation.payment.server.service.impl.AlipayServiceImpl;
import com.tormeria.framework.response.BaseResponse;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AliPay implements IPay, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(AliPay.class);

    @Autowired
    private AlipayServiceImpl alipayService;

    @Autowired
    private PayBillService payBillService;

    @Autowired
    private MchChanService mchChanService;


    @Override
    public BaseResponse<String> pay(HttpServletRequest request, RequestCreateOrderVo requestCreateOrderVo) {
        // A missing bill ends the call before anything is changed, so the order number must
        // already have a bill stored.
        PayBill payBill = payBillService.getByOutTradeNo(requestCreateOrderVo.getOutTradeNo());
        if (null == payBill) {
            return BaseResponse.error("账单不存在!");
        }
        // Channel and product are fixed here, not taken from the request, so whatever payChannel
        // or payType the caller sent is ignored and overwritten below.
        payBill.setTradeChannel(PayChanEnum.ALIPAY.getDisplay());//渠道
        payBill.setTradeType(AliPayTradeTypeEnum.WAP.getDisplay());//产品
        // Keyed by merchant code plus the two values just set, so the setters above must run first
        // or the lookup would use the stored bill's old channel and type.
        MchChan mchChan = mchChanService.getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(), payBill.getTradeChannel(), payBill.getTradeType());
        if (null == mchChan) {
            return BaseResponse.error("商户配置信息不存在，请联系支付系统管理人员检查配置");
        }
        if (null != payBill) {
            // Saving before the service call means the bill keeps the Alipay/WAP values even if
            // order creation then fails.
            payBillService.update(payBill);
            log.info("账单内容：{}", payBill.toString());
            // The request object gets the same channel and type as the saved bill, so the service
            // sees consistent values.
            requestCreateOrderVo.setPayChannel(PayChanEnum.ALIPAY.getDisplay());
            requestCreateOrderVo.setPayType(AliPayTradeTypeEnum.WAP.getDisplay());
            return alipayService.createPolymericOrder(request, payBill, requestCreateOrderVo);
        } else {
            return BaseResponse.error("账单不存在!");
        }
    }

    @Override
    public void afterPropertiesSet() {
        // Spring calls this once its fields are injected, so the handler only becomes reachable
        // through PayFactory with its dependencies in place.
        PayFactory.register(PayChanEnum.ALIPAY.getDisplay(),this);
    }
}
