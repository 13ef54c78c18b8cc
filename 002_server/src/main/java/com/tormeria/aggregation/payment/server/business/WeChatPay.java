/*
 * Handles a WeChat JSGZHAPI payment. It first copies the openId request parameter into the request
 * object as the user sign. It then loads the bill by order number and sets the WeChat channel and
 * JSGZHAPI product. A merchant configuration must exist for that pair. The bill is then saved and
 * handed, with the request, to the WeChat service. It registers itself in PayFactory under the
 * WeChat channel's display name.
 */
package com.tormeria.aggregation.payment.server.business;

import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.tormeria.aggregation.payment.server.enums.WechatTradeTypeEnum;
import com.tormeria.aggregation.payment.server.service.MchChanService;
import com.tormeria.aggregation.payment.server.service.PayBillService;
import com.tormeria.aggregation.payment.server.service.impl.WechatPayServiceImpl;
import com.tormeria.framework.response.BaseResponse;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WeChatPay implements IPay, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(WeChatPay.class);

    @Autowired
    WechatPayServiceImpl wechatPayService;
    @Autowired
    private PayBillService payBillService;

    @Autowired
    private MchChanService mchChanService;


    @Override
    public BaseResponse<String> pay(HttpServletRequest request, RequestCreateOrderVo requestCreateOrderVo) {
        log.info("------用户选择微信支付-------");
        // getParameter returns null when openId is absent, and that null is still stored as
        // userSign. This runs before the bill check, so the request object is changed even when
        // the call later fails.
        String openId = request.getParameter("openId");
        requestCreateOrderVo.setUserSign(openId);

        PayBill payBill = payBillService.getByOutTradeNo(requestCreateOrderVo.getOutTradeNo());
        if (null == payBill) {
            return BaseResponse.error("账单不存在!");
        }
        payBill.setTradeChannel(PayChanEnum.WECHAT.getDisplay());//渠道
        // Fixed values, so any payChannel or payType sent by the caller is replaced in the request
        // below.
        payBill.setTradeType(WechatTradeTypeEnum.JSGZHAPI.getDisplay());//产品
        // Keyed on merchant code plus the channel and type just set, so a merchant without a
        // WeChat JSGZHAPI configuration gets the configuration error.
        MchChan mchChan = mchChanService.getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(), payBill.getTradeChannel(), payBill.getTradeType());
        if (null == mchChan) {
            return BaseResponse.error("商户配置信息不存在，请联系支付系统管理人员检查配置");
        }
        if (null != payBill) {
            // Saved before the service call, so the bill keeps the WeChat values even if order
            // creation fails.
            payBillService.update(payBill);
            log.info("账单内容：{}", payBill.toString());
            requestCreateOrderVo.setPayChannel(PayChanEnum.WECHAT.getDisplay());
            requestCreateOrderVo.setPayType(WechatTradeTypeEnum.JSGZHAPI.getDisplay());
            // Unlike H5Pay, this passes the bill itself along with the request and the updated
            // request object.
            return wechatPayService.createPolymericOrder(request, payBill, requestCreateOrderVo);
        } else {
            return BaseResponse.error("账单不存在!");
        }
    }

    @Override
    public void afterPropertiesSet() {
        //加入工厂
        PayFactory.register(PayChanEnum.WECHAT.getDisplay(), this);
    }
}
