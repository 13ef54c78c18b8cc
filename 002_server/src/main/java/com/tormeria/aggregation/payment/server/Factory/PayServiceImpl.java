/*
 * Routes order creation, refund and query requests to the TradeService that PayFactory holds for a
 * channel key. Creation and refund first load the application by its code and answer with an error
 * when none exists. They then write a merchant code into the request before choosing the key.
 * Query takes the key straight from the bill's trade channel, and the chosen service produces the
 * returned response.
 */
package com.tormeria.aggregation.payment.server.Factory;

import com.tormeria.aggregation.payment.common.model.PayApply;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestRefundOrderVo;
import com.tormeria.aggregation.payment.common.vo.ResponseQueryOrderVo;
import com.tormeria.aggregation.payment.server.enums.ApplyChannelEnum;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.tormeria.aggregation.payment.server.mapper.PayApplyMapper;
import com.tormeria.aggregation.payment.server.mapper.PayMchMapper;
import com.tormeria.aggregation.payment.server.service.TradeService;
import com.tormeria.framework.response.BaseResponse;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 创建PayServiceImpl
 */
@Service
public class PayServiceImpl implements PayService {
    @Autowired
    private PayMchMapper payMchMapper;

    @Autowired
    private PayApplyMapper payApplyMapper;

    @Override
    public BaseResponse<String> createOrderLauncher(HttpServletRequest request, RequestCreateOrderVo reqVo) {
        // 通过应用code 查询应用信息,查询应用配置信息
        String applyCode = reqVo.getApplyCode();
       // The application record supplies the type used below to pick the channel.
       PayApply payApply = payApplyMapper.getByApplyCode(applyCode);
        if (Objects.isNull(payApply)) {
            return BaseResponse.error("请检查应用Code,没有查询到当前应用");
        }
        //通过应用标识，查询商户支付渠道
        String mchCode = payMchMapper.getMchCodeByApplyCode(applyCode);
        // When no merchant code is linked to the application, the application code itself is used
        // in its place.
        if (mchCode == null) {
            reqVo.setMchCode(applyCode);
        } else {
            reqVo.setMchCode(mchCode);
        }
        // 通过支付渠道工厂获取支付渠道实现
        String payChannel = reqVo.getPayChannel();
        String ICBC = PayChanEnum.ICBC.getDisplay();
        String applyType = payApply.getApplyType();
        // Applications whose type equals the ICBC display value override the requested channel, so
        // they always reach the ICBC implementation whatever payChannel the caller sent.
        if(ICBC.equals(applyType)){
            payChannel = ICBC;
        }
        // Returns null when no implementation is registered for the channel, so an error response
        // is returned instead.
        final TradeService tradeType = PayFactory.getTradeType(payChannel);
        if (Objects.isNull(tradeType)) {
            return BaseResponse.error("请检查支付渠道,没有查询到当前支付渠道实现");
        }
        // 创建订单
        return tradeType.createOrder(request, reqVo);
    }

    @Override
    public BaseResponse<String> refundOrderLauncher(RequestRefundOrderVo reqVo) {
        String applyCode = reqVo.getApplyCode();
        PayApply payApply = payApplyMapper.getByApplyCode(applyCode);
        if (Objects.isNull(payApply)) {
            return BaseResponse.error("请检查应用Code,没有查询到当前应用");
        }
        //通过应用标识，查询商户支付渠道
        String mchCode = payMchMapper.getMchCodeByApplyCode(applyCode);
        if (mchCode == null) {
            reqVo.setMchCode(applyCode);
        } else {
            reqVo.setMchCode(mchCode);
        }
        String applyType = payApply.getApplyType();
        final TradeService tradeType;
        // Refunds only honour the caller's payChannel for ZWBY applications; for every other
        // application the apply type itself is the PayFactory key.
        if(ApplyChannelEnum.ZWBY.getApplyChannel().equals(applyType)){
            tradeType = PayFactory.getTradeType(reqVo.getPayChannel());
        } else {
            tradeType = PayFactory.getTradeType(applyType);
        }

        return tradeType.refundOrder(reqVo);
    }

    @Override
    public ResponseQueryOrderVo queryOrderLauncher(PayBill payBill) {
        // The lookup key is the bill's stored trade channel, with no application or merchant
        // lookup beforehand.
        final TradeService tradeType = PayFactory.getTradeType(payBill.getTradeChannel());
        ResponseQueryOrderVo queryOrderRespVo = tradeType.queryOrder(payBill);
        return queryOrderRespVo;
    }
}
