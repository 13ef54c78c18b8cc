/*
 * Handles a WeChat Pay payment result notice and returns the XML acknowledgement that WeChat
 * expects. The raw body is parsed once without checks to find the bill and its channel settings,
 * then parsed again through the SDK with the merchant key. On success the bill is marked paid, two
 * payment records are written, and a signed result object is pushed to RabbitMQ under "pay".
 * Finally the bill's Redis entry is deleted. Any exception along the way, such as a missing bill,
 * is logged and answered with a fail response that carries the exception message.
 */
package com.tormeria.aggregation.payment.server.service.notify;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.common.model.PayApply;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.PayMch;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.tormeria.aggregation.payment.common.vo.ResponseNotifyRestVo;
import com.tormeria.aggregation.payment.server.config.WxPayConfiguration;
import com.tormeria.aggregation.payment.server.enums.OrderStatusEnum;
import com.tormeria.aggregation.payment.server.enums.RecordsEnum;
import com.tormeria.aggregation.payment.server.enums.WechatTradeTypeEnum;
import com.tormeria.aggregation.payment.server.service.MchChanService;
import com.tormeria.aggregation.payment.server.service.PayApplyService;
import com.tormeria.aggregation.payment.server.service.PayBillService;
import com.tormeria.aggregation.payment.server.service.PayMchService;
import com.tormeria.aggregation.payment.server.service.PaymentRecordsService;
import com.tormeria.aggregation.payment.server.service.RedisTemplateService;
import com.tormeria.aggregation.payment.server.utils.DateUtils;
import com.tormeria.aggregation.payment.server.utils.SignUtil;
import com.github.binarywang.wxpay.bean.notify.WxPayNotifyResponse;
import com.github.binarywang.wxpay.bean.notify.WxPayOrderNotifyResult;
import com.github.binarywang.wxpay.service.WxPayService;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered with NotifyFactory at startup, so it is reached through the factory under its
 * lowercased class name.
 */
@Component
public class WeChatNotify implements INotify, InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(WeChatNotify.class);


    @Autowired
    private PayBillService payBillService;

    @Autowired
    private MchChanService mchChanService;

    @Autowired
    private RedisTemplateService redisTemplateService;

    @Autowired
    private PayMchService payMchService;

    @Autowired
    private PayApplyService payApplyService;

    @Autowired
    private PaymentRecordsService paymentRecordsService;

    @Autowired
    private RabbitMqPusher rabbitMqPusher;

    @Autowired
    private WxPayConfiguration wxPayConfiguration;


    @Override
    public String notify(HttpServletRequest request) {
        log.info("=====进入了微信支付回调=====");
        try {
            // The body is read in full once and kept as a string, because both the unchecked parse
            // and the SDK parse below need it.
            String xmlResult = IOUtils.toString(request.getInputStream(),request.getCharacterEncoding());
            // This first parse is used only to find the bill from out_trade_no; the values that
            // drive the update come from the SDK result further down.
            WxPayOrderNotifyResult payResult = WxPayOrderNotifyResult.fromXML(xmlResult);
            log.info("【微信】支付回调参数：{}", payResult.toString());
            String dealTradeNo = payResult.getOutTradeNo();
            // A null result fails on the next line with a NullPointerException, which the catch
            // turns into a fail response.
            PayBill payBill = payBillService.getByDealTradeNo(dealTradeNo);
            String tradeType = payBill.getTradeType();
            if(payBill.getTradeType().equals(WechatTradeTypeEnum.NATIVE.getDisplay())){
                tradeType = WechatTradeTypeEnum.JSPAI.getDisplay();
            }
            //获取微信支付所需要的参数信息
            WxPayParam wxPayParam = JSONObject.toJavaObject(JSONObject.parseObject(mchChanService.getWxPayByMchCodeAndChanCodeAndType(payBill.getMchCode(),payBill.getTradeChannel(),tradeType)),WxPayParam.class);
            //微信支付逻辑层 交给微信处理签名,只需要给微信支付参数和订单号
            WxPayService wxPayService = wxPayConfiguration.wxService(wxPayParam);
            //设置商户号秘钥
            wxPayService.getConfig().setMchKey(wxPayParam.getMchPublicKey());
            wxPayService.getConfig().setTradeType(payBill.getTradeType());
            // The SDK checks the notice's signature with the merchant key set above; a bad
            // signature throws and ends in the catch.
            WxPayOrderNotifyResult wxPayOrderNotifyResult = wxPayService.parseOrderNotifyResult(xmlResult);
            log.info("【微信】调用SDK验签结果：{}",wxPayOrderNotifyResult.toString());
            // Both codes must be SUCCESS: return_code covers the notice itself and result_code
            // covers the payment. Otherwise WeChat gets a fail response and the bill is left as it
            // was.
            if (!"SUCCESS".equals(wxPayOrderNotifyResult.getReturnCode())
                    || !"SUCCESS".equals(wxPayOrderNotifyResult.getResultCode())) {
                log.info("【微信】支付回调结果非成功状态，订单{}不做支付处理", dealTradeNo);
                return WxPayNotifyResponse.fail("支付结果非成功状态");
            }
            if (!dealTradeNo.equals(wxPayOrderNotifyResult.getOutTradeNo())) {
                log.info("【微信】支付回调订单号不一致{}", dealTradeNo);
                return WxPayNotifyResponse.fail("订单号不一致");
            }
            String orderViewId = wxPayOrderNotifyResult.getOutTradeNo();
            log.info("【微信】订单的view_id是{}", orderViewId);
            //根据商户号获取商户信息
            PayMch payMch = payMchService.getByCode(payBill.getMchCode());
            payBill.setTradeNo(wxPayOrderNotifyResult.getTransactionId());
            // The bill is updated and the HAVE_TO_PAY record is written before anything is pushed.
            // If a later step throws, the bill stays PAID even though WeChat receives a fail
            // response.
            payBill.setStatus(OrderStatusEnum.PAID.getValue());
            //将微信返回的时间转换成时间格式
            payBill.setPayTime(DateUtils.stringToDate("yyyyMMddHHmmss",wxPayOrderNotifyResult.getTimeEnd()));
            log.info("微信支付时间:{},系统格式化后时间:{}",wxPayOrderNotifyResult.getTimeEnd(),payBill.getPayTime());
            log.info("【微信】支付回调成功，修改订单状态，保存订单记录{}", payBill.toString());
            payBillService.update(payBill);
            //保存订单流水记录
            paymentRecordsService.saveByBill(payBill.getDealTradeNo(),payBill.getServiceCode(),RecordsEnum.HAVE_TO_PAY);

            log.info("-------------【微信】构建ResponseNotifyRestVo，准备回调业务服务完成支付流程-----------");
            ResponseNotifyRestVo responseNotifyRestVo = new ResponseNotifyRestVo();
            responseNotifyRestVo.setTradeNo(wxPayOrderNotifyResult.getTransactionId());
            responseNotifyRestVo.setReturnCode(wxPayOrderNotifyResult.getReturnCode());
            responseNotifyRestVo.setReturnMsg(wxPayOrderNotifyResult.getReturnMsg());
            responseNotifyRestVo.setResultCode(wxPayOrderNotifyResult.getResultCode());
            responseNotifyRestVo.setErrCode(wxPayOrderNotifyResult.getErrCode());
            responseNotifyRestVo.setErrCodeDes(wxPayOrderNotifyResult.getErrCodeDes());
            responseNotifyRestVo.setPayChannel(payBill.getTradeChannel());
            responseNotifyRestVo.setServiceCode(payBill.getServiceCode());
            responseNotifyRestVo.setOutTradeNo(payBill.getOutTradeNo());
            responseNotifyRestVo.setDealTradeNo(payBill.getDealTradeNo());
            responseNotifyRestVo.setTotalAmount(payBill.getDealAmount());
            // Attach and remark are copied only when they hold more than whitespace, so blank
            // values stay unset in the signed payload.
            if(null !=payBill.getAttach() && !"".equals(payBill.getAttach().trim())){
            responseNotifyRestVo.setAttach(payBill.getAttach());
            }
            if(null != payBill.getRemake() && !"".equals(payBill.getRemake().trim())){
                responseNotifyRestVo.setRemake(payBill.getRemake());

            }
            responseNotifyRestVo.setMchCode(payBill.getMchCode());
            responseNotifyRestVo.setMchId(wxPayOrderNotifyResult.getMchId());
            responseNotifyRestVo.setMchName(payMch.getName());
            // The compact time_end is first rewritten by strToDateLong and then parsed with the
            // dashed pattern, giving the downstream pay time.
            String payTime = DateUtils.strToDateLong(wxPayOrderNotifyResult.getTimeEnd());
            responseNotifyRestVo.setPayTime(DateUtils.stringToDate("yyyy-MM-dd HH:mm:ss",payTime));
            responseNotifyRestVo.setNotifyResultStr(JSON.toJSONString(wxPayOrderNotifyResult));
            // The application is looked up by the merchant code, and its key signs the payload.
            PayApply payApply = payApplyService.getByApplyCode(payBill.getMchCode());
            responseNotifyRestVo.setApplyId(payApply.getApplyId());
            // The signature covers the fields already set on the object, so every field must be
            // set before this line and only the sign may be set after it.
            Map<String, String> signMap = SignUtil.getKeyAndValue(responseNotifyRestVo);
            String sign = SignUtil.createSign(signMap, payApply.getApplyKey());
            responseNotifyRestVo.setSign(sign);
            //保存记录
            paymentRecordsService.saveByBill(payBill.getDealTradeNo(),payBill.getServiceCode(),RecordsEnum.IN_THE_CALLBACK);
            log.info("【微信】支付回调业务服务：{}", responseNotifyRestVo.toString());
            rabbitMqPusher.notify("pay", JSON.toJSONString(responseNotifyRestVo));
            // The key joins the bill's out trade number and trade type, e.g. "A1" and "NATIVE"
            // give "A1_NATIVE".
            String rediskey= payBill.getOutTradeNo()+"_"+payBill.getTradeType();
            redisTemplateService.del(rediskey);
            // 结果正确
            return WxPayNotifyResponse.success("OK");
        }catch (Exception e){
            log.error("【微信】支付回调结果异常,异常原因{},异常信息{}",e.getMessage(),e);
            return WxPayNotifyResponse.fail(e.getMessage());
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Registers as "wechatnotify", the simple class name fully lowercased.
        NotifyFactory.register(this.getClass().getSimpleName().toLowerCase(), this);
    }
}
