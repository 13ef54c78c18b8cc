/*
 * Handles an Alipay asynchronous notification for either a payment or a refund on one order bill.
 * The request parameters are flattened into a map, and the bill is loaded by out_trade_no. The
 * bill's merchant channel configuration supplies the public key for the RSA2 signature check, and
 * the notified total must then equal the bill's order amount. The presence of refund_fee selects
 * the refund path; otherwise the payment path runs. Each path updates the bill, writes payment
 * records, builds a message signed with the PayApply key and pushes it over RabbitMQ, and the bean
 * registers itself with NotifyFactory at startup.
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
import com.tormeria.aggregation.payment.common.vo.ResponseNotifyRestVo;
import com.tormeria.aggregation.payment.common.vo.ResponseRefundNotifyRestVo;
import com.tormeria.aggregation.payment.server.enums.OrderStatusEnum;
import com.tormeria.aggregation.payment.server.enums.RecordsEnum;
import com.tormeria.aggregation.payment.server.service.MchChanService;
import com.tormeria.aggregation.payment.server.service.PayApplyService;
import com.tormeria.aggregation.payment.server.service.PayBillService;
import com.tormeria.aggregation.payment.server.service.PaymentRecordsService;
import com.tormeria.aggregation.payment.server.service.RedisTemplateService;
import com.tormeria.aggregation.payment.server.utils.DateUtil;
import com.tormeria.aggregation.payment.server.utils.DateUtils;
import com.tormeria.aggregation.payment.server.utils.SignUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @ Description   :   支付宝支付回调类型
 *
 */
@Component
public class AliPayNotify implements INotify,InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(AliPayNotify.class);
    @Autowired
    private PayBillService payBillService;
    @Autowired
    private MchChanService mchChanService;
    @Autowired
    private RedisTemplateService redisTemplateService;
    @Autowired
    private PayApplyService payApplyService;
    @Autowired
    private PaymentRecordsService paymentRecordsService;
    /**
     * Receives Constants.PAY or Constants.REFUND together with the JSON text of the signed
     * message.
     */
    @Autowired
    private RabbitMqPusher rabbitMqPusher;

    /**
     * 处理支付宝通知
     * 1.签名验证
     * 2.金额验证
     * 3.修改订单状态，订单状态是已付款（代表交易成功）
     * 4.保存订单支付记录
     * 5.响应支付通知至业务服务
     * 6.删除缓存中的订单信息
     *
     * @param request
     * @return
     */
    @Override
    public String notify(HttpServletRequest request) {
        // Returns Constants.SUCCESS when the notification is handled or deliberately ignored. It
        // returns Constants.FAILURE on a rejected signature, an amount mismatch, a signature API
        // error or a ParseException. Any other exception is not caught here and leaves the method.
        log.info("=====【支付宝】进入了支付宝回调=====");
        log.info("===支付宝回调参数:{}", JSONObject.toJSONString(request.getParameterMap()));
        // The same map feeds the signature check and every later field read, so the values acted
        // on are the ones that were verified.
        Map<String, String> notifyparams = Util.convertRequestParamsToMap(request);
        try {
            //获取订单信息
            PayBill payBill = payBillService.getByOutTradeNo(notifyparams.get("out_trade_no"));
            log.info("===根据回调订单号获取订单信息:{}",payBill);
            // The channel configuration comes back as JSON text and is mapped onto WxPayParam,
            // whose merchant public key is the key handed to the signature check.
            WxPayParam wxPayParam = JSONObject.toJavaObject(JSONObject.parseObject(
                            mchChanService.getWxPayByMchCodeAndChanCodeAndType(
                                    payBill.getMchCode(), payBill.getTradeChannel(), payBill.getTradeType())),
                    WxPayParam.class);
            //************************签名校验************************
            boolean signVerified = AlipaySignature.rsaCheckV1(notifyparams, wxPayParam.getMchPublicKey(), "UTF-8", "RSA2");
            // Verification happens before any state change, so a rejected signature leaves the
            // bill and the records untouched.
            if (!signVerified) {
                log.error("=======【支付宝】支付宝验签失败=======");
                return Constants.FAILURE;
            }
            //************************金额校验************************
            BigDecimal bigDecimal = new BigDecimal(notifyparams.get("total_amount")).setScale(2, BigDecimal.ROUND_DOWN);//保留两位小数，多余位舍去
            BigDecimal orderAmount = payBill.getOrderAmount();
            int compare = bigDecimal.compareTo(orderAmount);//比较
            log.info("付款金额比较结果:{}",compare);

            // Only the presence of a refund_fee key marks the notification as a refund; its value
            // is not read at this point.
            boolean flag = notifyparams.containsKey("refund_fee");
            // 订单交易号
            String outTradeNo = notifyparams.get("out_trade_no");
            log.info("【支付宝】订单号是{}",outTradeNo);
            // The amount check runs before the branch, so it applies to refund notifications as
            // well as payments. A mismatch returns failure with nothing changed.
            if(compare != 0){
                return Constants.FAILURE;
            }
            if(flag == false){//如果是支付
                log.info("-------支付宝支付回调----------");
                String tradeStatus = notifyparams.get("trade_status");
                // Any other trade status is answered with success but leaves the bill unchanged;
                // only TRADE_SUCCESS and TRADE_FINISHED mark it paid.
                if (!Constants.TRADE_STATUS.equals(tradeStatus) && !"TRADE_FINISHED".equals(tradeStatus)) {
                    log.info("【支付宝】交易状态{}，订单不做支付处理", tradeStatus);
                    return Constants.SUCCESS;
                }
                payBill.setTradeNo(notifyparams.get("trade_no"));
                payBill.setStatus(OrderStatusEnum.PAID.getValue());
                // gmt_payment is read with Constants.DATE_FORMAT to become the bill's pay time,
                // and the same value is parsed again for the outgoing message.
                payBill.setPayTime(DateUtils.stringToDate(Constants.DATE_FORMAT,notifyparams.get("gmt_payment")));
                log.info("【支付宝】支付回调成功，修改订单状态，保存订单记录{}",payBill.toString());
                // The paid status is persisted first; the HAVE_TO_PAY record and the business
                // callback follow it.
                payBillService.update(payBill);
                //保存支付记录,已付款
                paymentRecordsService.saveByBill(payBill.getDealTradeNo(),payBill.getServiceCode(), RecordsEnum.HAVE_TO_PAY);
                //封装回调业务服务的通知
                log.info("-------------【支付宝】构建ResponseNotifyRestVo，准备回调业务服务完成支付流程-----------");
                ResponseNotifyRestVo responseNotifyRestVo = new ResponseNotifyRestVo();
                responseNotifyRestVo.setTradeNo(notifyparams.get("trade_no"));
                // code and msg are copied from the notification as they arrive, and the result and
                // error fields are filled with empty strings.
                responseNotifyRestVo.setReturnCode(notifyparams.get("code"));
                responseNotifyRestVo.setReturnMsg(notifyparams.get("msg"));
                responseNotifyRestVo.setResultCode("");
                responseNotifyRestVo.setErrCode("");
                responseNotifyRestVo.setErrCodeDes("");

                responseNotifyRestVo.setPayChannel(payBill.getTradeChannel());
                responseNotifyRestVo.setServiceCode(payBill.getServiceCode());
                responseNotifyRestVo.setOutTradeNo(payBill.getOutTradeNo());
                responseNotifyRestVo.setDealTradeNo(payBill.getDealTradeNo());
                // The total sent on is the bill's deal amount, not the notified total_amount that
                // was checked against the order amount.
                responseNotifyRestVo.setTotalAmount(payBill.getDealAmount());
                // attach and remake are copied only when non-blank, so a whitespace-only value
                // leaves the message field unset.
                if (null != payBill.getAttach() && !"".equals(payBill.getAttach().trim())) {
                    responseNotifyRestVo.setAttach(payBill.getAttach());
                }
                if (null != payBill.getRemake() && !"".equals(payBill.getRemake().trim())) {
                    responseNotifyRestVo.setRemake(payBill.getRemake());
                }
                responseNotifyRestVo.setPayTime(DateUtils.stringToDate(Constants.DATE_FORMAT,notifyparams.get("gmt_payment")));
                //构建签名
                PayApply payApply = payApplyService.getByApplyCode(payBill.getMchCode());
                responseNotifyRestVo.setApplyId(payApply.getApplyId());
                // Signing comes after every other field is set, applyId included, and the sign is
                // set last, so a field changed after this line would not be covered by it.
                Map<String, String> signMap = SignUtil.getKeyAndValue(responseNotifyRestVo);
                String sign = SignUtil.createSign(signMap, payApply.getApplyKey());
                responseNotifyRestVo.setSign(sign);
                // IN_THE_CALLBACK is written before the push, marking the business callback as
                // started.
                paymentRecordsService.saveByBill(payBill.getDealTradeNo(),payBill.getServiceCode(),RecordsEnum.IN_THE_CALLBACK);
                //MQ回调业务服务
                log.info("【支付宝】支付回调业务服务：{}",responseNotifyRestVo.toString());
                rabbitMqPusher.notify(Constants.PAY, JSON.toJSONString(responseNotifyRestVo));
                //删除缓存中的订单信息
                String redisKey = payBill.getOutTradeNo()+"_"+payBill.getTradeType();
                redisTemplateService.del(redisKey);
            }else{//如果是退款
                log.info("---------支付宝退款回调--------------");
                // The flat parameter map is passed through JSON to fill AlipayNotifyParam, which
                // supplies the refund fee and refund time used below.
                AlipayNotifyParam alipayNotifyParam = JSON.parseObject(JSON.toJSONString(notifyparams),AlipayNotifyParam.class);
                //修改支付订单状态，已退款，保存退款时间，保存阿里返回退款单号
                payBill.setStatus(OrderStatusEnum.HAVE_A_REFUND.getValue());
                // notify_time is used as the refund time, read with Constants.DATE_FORMAT.
                Date notify_time = DateUtil.getTextDate(notifyparams.get("notify_time"),Constants.DATE_FORMAT);
                payBill.setRefundTime(notify_time);
                // notify_id is stored as the refund number and out_biz_no as the outgoing refund
                // number; out_biz_no is also sent on as the message's refund number.
                payBill.setRefundNo(notifyparams.get("notify_id"));
                payBill.setOutRefundNo(notifyparams.get("out_biz_no"));
                log.info("【支付宝】修改订单状态{}",payBill.toString());
                payBillService.update(payBill);
                //添加支付记录-----已退款状态
                log.info("-------------【支付宝】添加支付记录：已退款-------------");
                paymentRecordsService.saveByBill(payBill.getDealTradeNo(), payBill.getServiceCode(), RecordsEnum.REFUND);
                //构建退款回调实体类
                log.info("-------------【支付宝】准备退款回调业务服务完成退款流程-----------");
                ResponseRefundNotifyRestVo responseRefundNotifyRestVo = new ResponseRefundNotifyRestVo();
                // The return code and message are taken from notify_type and trade_status.
                responseRefundNotifyRestVo.setReturnCode(notifyparams.get("notify_type"));
                responseRefundNotifyRestVo.setReturnMsg(notifyparams.get("trade_status"));
                responseRefundNotifyRestVo.setErrCode("");
                responseRefundNotifyRestVo.setErrCodeDes("");
                responseRefundNotifyRestVo.setPayChannel(payBill.getTradeChannel());
                responseRefundNotifyRestVo.setServiceCode(payBill.getServiceCode());
                responseRefundNotifyRestVo.setOutTradeNo(payBill.getOutTradeNo());
                responseRefundNotifyRestVo.setDealTradeNo(payBill.getDealTradeNo());
                responseRefundNotifyRestVo.setRefundNo(notifyparams.get("out_biz_no"));
                responseRefundNotifyRestVo.setTotalAmount(payBill.getDealAmount());
                responseRefundNotifyRestVo.setRefundMoney(alipayNotifyParam.getRefundFee());
                if(null != payBill.getAttach() && !"".equals(payBill.getAttach().trim())){
                    responseRefundNotifyRestVo.setAttach(payBill.getAttach());
                }
                if(null != payBill.getRemake() && !"".equals(payBill.getRemake().trim())){
                    responseRefundNotifyRestVo.setRemake(payBill.getRemake());
                }
                // Refund money and refund time come from the converted AlipayNotifyParam rather
                // than from the raw map.
                responseRefundNotifyRestVo.setRefundTime(alipayNotifyParam.getGmtRefund());
                //构建签名
                PayApply payApply = payApplyService.getByApplyCode(payBill.getMchCode());
                responseRefundNotifyRestVo.setApplyId(payApply.getApplyId());
                Map<String, String> signMap = SignUtil.getKeyAndValue(responseRefundNotifyRestVo);
                String sign = SignUtil.createSign(signMap, payApply.getApplyKey());
                responseRefundNotifyRestVo.setSign(sign);
                //添加支付记录-----退款回调中
                paymentRecordsService.saveByBill(payBill.getDealTradeNo(), payBill.getServiceCode(), RecordsEnum.REFUND_IN_THE_CALLBACK);
                log.info("【支付宝】退款回调业务服务数据{}",responseRefundNotifyRestVo.toString());
                //MQ推送消息
                rabbitMqPusher.notify(Constants.REFUND,JSON.toJSONString(responseRefundNotifyRestVo));
            }
            //如果一切都没问题，返回success给支付宝确认收到
            return Constants.SUCCESS;
        } catch ( AlipayApiException e) {
            // A signature API error is logged with its stack trace and answered with failure.
            log.error("【支付宝】支付回调结果异常,异常原因{},异常信息{}",e.getMessage(),e);
            return Constants.FAILURE;
        } catch (ParseException e) {
            // A date parsing error is printed to standard error rather than to the logger before
            // failure is returned.
            e.printStackTrace();
            return Constants.FAILURE;
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Runs once the autowired fields are set. It registers under the fully lower-cased simple
        // class name, so "AliPayNotify" becomes "alipaynotify".
        NotifyFactory.register(this.getClass().getSimpleName().toLowerCase(), this);
    }
}
