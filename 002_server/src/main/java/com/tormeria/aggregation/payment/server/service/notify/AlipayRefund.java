/*
 * Handles an Alipay refund notification on its own. The parameters become a map, the bill is found
 * by its deal trade number taken from out_trade_no, and the channel's merchant public key checks
 * the RSA2 signature. Once the signature is verified, the bill is marked refunded and a REFUND
 * record is written. A refund message signed with the PayApply key is then built, a
 * REFUND_IN_THE_CALLBACK record follows, and the message is pushed over RabbitMQ. Unlike
 * AliPayNotify there is no amount check, and the bean registers itself with NotifyFactory under a
 * camel-case name.
 */
package com.tormeria.aggregation.payment.server.service.notify;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.api.AlipayApiException;
import com.alipay.api.internal.util.AlipaySignature;
import com.tormeria.aggregation.payment.common.model.PayApply;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.payparam.AlipayNotifyParam;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.tormeria.aggregation.payment.common.vo.ResponseRefundNotifyRestVo;
import com.tormeria.aggregation.payment.server.enums.OrderStatusEnum;
import com.tormeria.aggregation.payment.server.enums.RecordsEnum;
import com.tormeria.aggregation.payment.server.service.MchChanService;
import com.tormeria.aggregation.payment.server.service.PayApplyService;
import com.tormeria.aggregation.payment.server.service.PayBillService;
import com.tormeria.aggregation.payment.server.service.PaymentRecordsService;
import com.tormeria.aggregation.payment.server.utils.SignUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @ Description   :   支付宝退款异步回调类
 *
 */

@Component
public class AlipayRefund implements INotify, InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(AlipayRefund.class);
    @Autowired
    private PayBillService payBillService;
    @Autowired
    private MchChanService mchChanService;
    @Autowired
    private PayApplyService payApplyService;
    @Autowired
    private PaymentRecordsService paymentRecordsService;
    @Autowired
    private RabbitMqPusher rabbitMqPusher;


    /**
     * @param request
     * @return
     * @Description
     * 阿里支付宝退款处理逻辑：
     * 1.签名校验
     * 2.修改订单状态：已退款
     * 3.保存订单记录：已退款
     * 4.发布mq异步回调消息
     */
    @Override
    public String notify(HttpServletRequest request) {
        // Returns Constants.SUCCESS after the push, and Constants.FAILURE on a rejected signature
        // or a signature API error. Other exceptions are not caught and leave the method.
        log.info("=====【支付宝】进入了支付宝退款回调=====");
        Map<String, String> notifyparams = Util.convertRequestParamsToMap(request);
        log.info("【支付宝】支付宝退款回调参数：{}", JSON.toJSONString(notifyparams));
        try {
            //获取订单信息
            PayBill payBill = payBillService.getByDealTradeNo(notifyparams.get("out_trade_no"));
            WxPayParam wxPayParam = JSONObject.toJavaObject(JSONObject.parseObject(
                            mchChanService.getWxPayByMchCodeAndChanCodeAndType(
                                    payBill.getMchCode(), payBill.getTradeChannel(), payBill.getTradeType())),
                    WxPayParam.class);
            //************************签名校验************************
            boolean signVerified = AlipaySignature.rsaCheckV1(notifyparams, wxPayParam.getMchPublicKey(), "UTF-8", "RSA2");
            // Verification comes before every write, so a rejected notification changes nothing.
            if (!signVerified) {
                log.info("=====【支付宝】支付宝退款回调参数验签失败=====");
                return Constants.FAILURE;
            }
            // Typed fields such as the refund time and refund fee are read from this conversion
            // rather than from the raw map.
            AlipayNotifyParam alipayNotifyParam = JSON.parseObject(JSON.toJSONString(notifyparams), AlipayNotifyParam.class);
            String orderId = alipayNotifyParam.getOutTradeNo();
            log.info("【支付宝】订单号：{}", orderId);
            //修改订单状态：已退款，退款时间，退款编号，业务退款单号置空
            payBill.setStatus(OrderStatusEnum.HAVE_A_REFUND.getValue());
            // gmt_refund becomes the refund time and out_biz_no the refund number, while the
            // outgoing refund number is cleared to null.
            payBill.setRefundTime(alipayNotifyParam.getGmtRefund());
            payBill.setRefundNo(alipayNotifyParam.getOutBizNo());
            payBill.setOutRefundNo(null);
            log.info("【支付宝】修改订单状态{}", payBill.toString());
            payBillService.update(payBill);
            //支付记录添加-----已退款状态
            log.info("-------------【支付宝】添加支付记录：已退款-------------");
            paymentRecordsService.saveByBill(payBill.getDealTradeNo(), payBill.getServiceCode(), RecordsEnum.REFUND);
            //构建退款回调实体类
            log.info("-------------【支付宝】准备退款回调业务服务完成退款流程-----------");
            ResponseRefundNotifyRestVo responseRefundNotifyRestVo = new ResponseRefundNotifyRestVo();
            // The trade status fills both the return code and the return message.
            responseRefundNotifyRestVo.setReturnCode(alipayNotifyParam.getTradeStatus());
            responseRefundNotifyRestVo.setReturnMsg(alipayNotifyParam.getTradeStatus());
            responseRefundNotifyRestVo.setErrCode("");
            responseRefundNotifyRestVo.setErrCodeDes("");
            responseRefundNotifyRestVo.setPayChannel(payBill.getTradeChannel());
            responseRefundNotifyRestVo.setServiceCode(payBill.getServiceCode());
            responseRefundNotifyRestVo.setOutTradeNo(payBill.getOutTradeNo());
            responseRefundNotifyRestVo.setDealTradeNo(payBill.getDealTradeNo());
            responseRefundNotifyRestVo.setRefundNo(alipayNotifyParam.getOutBizNo());
            // Blank or whitespace-only attach and remake values are not copied.
            if (null != payBill.getAttach() && !"".equals(payBill.getAttach().trim())) {
                responseRefundNotifyRestVo.setAttach(payBill.getAttach());
            }
            if (null != payBill.getRemake() && !"".equals(payBill.getRemake().trim())) {
                responseRefundNotifyRestVo.setRemake(payBill.getRemake());
            }
            responseRefundNotifyRestVo.setTotalAmount(payBill.getDealAmount());
            //实际退款金额
            responseRefundNotifyRestVo.setRefundMoney(alipayNotifyParam.getRefundFee());
            responseRefundNotifyRestVo.setRefundTime(alipayNotifyParam.getGmtRefund());
            //构建签名
            PayApply payApply = payApplyService.getByApplyCode(payBill.getMchCode());
            responseRefundNotifyRestVo.setApplyId(payApply.getApplyId());
            // The sign is computed from the fully built message, applyId included, and set last,
            // so no later line alters a signed field.
            Map<String, String> signMap = SignUtil.getKeyAndValue(responseRefundNotifyRestVo);
            String sign = SignUtil.createSign(signMap, payApply.getApplyKey());
            responseRefundNotifyRestVo.setSign(sign);
            //添加支付记录-----退款回调中
            paymentRecordsService.saveByBill(payBill.getDealTradeNo(), payBill.getServiceCode(), RecordsEnum.REFUND_IN_THE_CALLBACK);
            log.info("【支付宝】退款回调业务服务数据{}", responseRefundNotifyRestVo.toString());
            //MQ推送消息
            rabbitMqPusher.notify(Constants.REFUND, JSON.toJSONString(responseRefundNotifyRestVo));
        } catch (AlipayApiException e) {
            log.error("【支付宝】支付宝退款回调结果异常:异常原因{},异常信息{}", e.getMessage(), e);
            return Constants.FAILURE;
        }
        // Reached only when the try block finishes without a caught exception.
        return Constants.SUCCESS;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Only the first letter is lower-cased, so "AlipayRefund" becomes "alipayRefund", unlike
        // AliPayNotify, which lower-cases its whole name.
        String name = this.getClass().getSimpleName();
        String concatName = name.substring(0, 1).toLowerCase().concat(name.substring(1));
        NotifyFactory.register(concatName, this);
    }
}
