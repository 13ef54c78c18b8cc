/*
 * Consumes three RabbitMQ queues for the payment aggregation server: forwarding pay/refund results
 * to business services with staged retries, closing or settling orders whose timeout message
 * arrives, and polling the channel for payment-code or ICBC orders until they settle. Every path
 * ends in a manual basicAck, so no message is redelivered by the broker. A failed business
 * callback moves on to the next retry queue through RabbitProduct. A settled order goes through
 * paidProcessed or icbcRefundProcessed, which update the PayBill, write PaymentRecords entries,
 * sign a notify object with the applicant key and pass it to NotifyService. Order-timeout and
 * polling flows delete the order's Redis key once the order is resolved.
 */
package com.tormeria.aggregation.payment.server.rabbitmq;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.model.PayApply;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.PayMch;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.tormeria.aggregation.payment.common.vo.BaseAliSmsReqVO;
import com.tormeria.aggregation.payment.common.vo.ResponseNotifyRestVo;
import com.tormeria.aggregation.payment.common.vo.ResponseQueryOrderVo;
import com.tormeria.aggregation.payment.common.vo.ResponseRefundNotifyRestVo;
import com.tormeria.aggregation.payment.server.constant.RetryCountConstant;
import com.tormeria.aggregation.payment.server.enums.ContrastEnum;
import com.tormeria.aggregation.payment.server.enums.OrderStatusEnum;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.tormeria.aggregation.payment.server.enums.RecordsEnum;
import com.tormeria.aggregation.payment.server.service.MchChanService;
import com.tormeria.aggregation.payment.server.service.NotifyService;
import com.tormeria.aggregation.payment.server.service.PayApplyService;
import com.tormeria.aggregation.payment.server.service.PayBillService;
import com.tormeria.aggregation.payment.server.service.PayMchService;
import com.tormeria.aggregation.payment.server.service.PaymentRecordsService;
import com.tormeria.aggregation.payment.server.service.RedisTemplateService;
import com.tormeria.aggregation.payment.server.service.impl.AlipayServiceImpl;
import com.tormeria.aggregation.payment.server.service.impl.ICBCPayServiceImpl;
import com.tormeria.aggregation.payment.server.service.impl.UnionPayServiceImpl;
import com.tormeria.aggregation.payment.server.service.impl.WechatPayServiceImpl;
import com.tormeria.aggregation.payment.server.service.mybank.AddOrderService;
import com.tormeria.aggregation.payment.server.utils.DateUtils;
import com.tormeria.aggregation.payment.server.utils.HttpsClientUtil;
import com.tormeria.aggregation.payment.server.utils.PushInfoUtil;
import com.tormeria.aggregation.payment.server.utils.SignUtil;
import com.tormeria.framework.response.BaseResponse;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineRefundqryResponseV1;
import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.handler.annotation.Headers;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose public listener methods are invoked by the Spring AMQP container; the instance
 * fields below are shared by every message this single bean handles.
 */
@Component
public class RabbitConsumer {

    private static final Logger log = LoggerFactory.getLogger(RabbitConsumer.class);


    /**
     * Compared against return codes, result codes and the business service's response data;
     * PAID_SUCCESS holds the same text.
     */
    public static final String SUCCESS = "SUCCESS";

    public static final String REFUND = "refund";

    public static final String PAY = "pay";

    /**
     * NOTPAY, USERPAYING and WAIT_BUYER_PAY are the trade-state strings that getTradeState maps to
     * UNPAY.
     */
    public static final String NOTPAY = "NOTPAY";

    public static final String USERPAYING = "USERPAYING";

    public static final String PAID_SUCCESS = "SUCCESS";

    /**
     * Seen only in the WeChat branch of the payment-code poller, where this trade state makes the
     * order get reversed instead of polled again.
     */
    public static final String F2F_PAID_ERROR = "PAYERROR";

    /**
     * Together with SUCCESS, this trade state is what getTradeState maps to PAID.
     */
    public static final String PAID_TRADE_SUCCESS = "TRADE_SUCCESS";

    public static final String WAIT_BUYER_PAY = "WAIT_BUYER_PAY";

    /**
     * These fields are set per message in notifyServiceOrder. They hold the values of whichever
     * message this bean handled last.
     */
    RecordsEnum success;

    /**
     * Assigned for each message but unused when the last retry fails; retryNotify picks the
     * failure enum from rabbitInfo.getType() instead.
     */
    RecordsEnum fail;

    String dealTradeNo;

    String serviceCode;

    /**
     * Stays null for pay messages, so saveByRefundBill records a successful pay callback without a
     * refund number.
     */
    String outRefundNo;

    @Autowired
    private RabbitProduct rabbitProduct;

    @Autowired
    private PaymentRecordsService paymentRecordsService;

    @Autowired
    private RedisTemplateService redisTemplateService;

    @Autowired
    private WechatPayServiceImpl wechatPayService;

    @Autowired
    private AlipayServiceImpl alipayService;

    @Autowired
    private PayBillService payBillService;

    @Autowired
    private NotifyService notifyService;

    @Autowired
    private MchChanService mchChanService;

    @Autowired
    private PushInfoUtil pushInfoUtil;

    @Autowired
    private UnionPayServiceImpl unionPayService;

    @Autowired
    private PayApplyService payApplyService;

    @Resource
    private AddOrderService addOrderService;
    
    @Resource
    private ICBCPayServiceImpl icbcPayService ;
    
    @Autowired
    protected PayMchService payMchService;


    /**
     * Acknowledgement and retry scheduling are both done inside notifyServiceOrder, which this
     * listener simply calls.
     */
    @RabbitListener(queues = "byh-aggregation-payment-queueA-new")
    public void listen(@Payload RabbitInfo rabbitInfo, @Headers Map<String, Object> headers, Channel channel,
                       Message message) throws IOException {
        // The retry queues feed back into this listener via dead-lettering, which is why
        // notifyServiceOrder reads the x-death header.
        notifyServiceOrder(rabbitInfo, headers, channel, message);
    }

    /**
     * 通知业务服务支付/退款结果，
     * 业务服务未返回成功或调用异常时，确认消息后转入相应的重试队列
     */
    public void notifyServiceOrder(@Payload RabbitInfo rabbitInfo, @Headers Map<String, Object> headers, Channel channel,
                                   Message message) throws IOException {
        //原消息过期时间，首次消费为0
        String originalExpiration = "0";
        // Reads the retry stage, parses the notify payload by type, POSTs it to
        // rabbitInfo.getUrl() and records success; any other outcome falls through to retryNotify
        // after the ack in finally.
        try {
            //判断是否重试次数操作
            log.info("rabbit即时队列监听到消息{}", JSONObject.toJSONString(rabbitInfo));
            // RabbitMQ adds x-death when a message is dead-lettered; a first delivery has none, so
            // originalExpiration stays "0".
            List<Map<String, Object>> xDeath = (List<Map<String, Object>>) headers.get("x-death");
            if (xDeath != null && !xDeath.isEmpty()) {
                Map<String, Object> entrys = xDeath.get(0);
                // Only the first x-death entry is read; its original-expiration is the TTL the
                // message had in the retry queue it just left, which retryNotify uses to pick the
                // next stage.
                originalExpiration = entrys.get("original-expiration").toString();
                log.info("业务回调异常重试时间为:{}", originalExpiration);
            }
            //得到业务回调通知参数信息
            String notifyRestVo = rabbitInfo.getNotifyRestVo();
            //得到是否时退款标识
            String type = rabbitInfo.getType();
            // Refund payloads carry outRefundNo and use the REFUND_* record enums; any other type,
            // including null, is treated as a pay result.
            if (REFUND.equals(type)) {
                ResponseRefundNotifyRestVo responseRefundNotifyRestVo = JSONObject.toJavaObject(JSONObject.parseObject(notifyRestVo), ResponseRefundNotifyRestVo.class);
                dealTradeNo = responseRefundNotifyRestVo.getDealTradeNo();
                serviceCode = responseRefundNotifyRestVo.getServiceCode();
                success = RecordsEnum.REFUND_CALLBACK_SUCCESS;
                fail = RecordsEnum.REFUND_CALLBACK_FAIL;
                // Fields are written here and read after the HTTP call, so they hold this
                // message's values for the rest of the method.
                outRefundNo = responseRefundNotifyRestVo.getOutRefundNo();
            } else {
                ResponseNotifyRestVo responseNotifyRestVo = JSONObject.toJavaObject(JSONObject.parseObject(notifyRestVo), ResponseNotifyRestVo.class);
                dealTradeNo = responseNotifyRestVo.getDealTradeNo();
                serviceCode = responseNotifyRestVo.getServiceCode();
                success = RecordsEnum.CALLBACK_SUCCESS;
                fail = RecordsEnum.CALLBACK_FAIL;
                // Cleared so a refund number left by an earlier refund message is not attached to
                // this pay record.
                outRefundNo = null;
                String mybank =  responseNotifyRestVo.getOutTradeNo();
                // Runs before the business call; if it throws, the POST is skipped and the message
                // still goes to retry.
                addOrderService.saveAddOrder(mybank);
            }

            log.info("开始调用业务接口做结果通知,url={},请求参数{}", rabbitInfo.getUrl(), notifyRestVo);
            // A null result (no parsable reply) skips the success check and leads to a retry, the
            // same as a non-success reply.
            JSONObject result = HttpsClientUtil.doPostForJson(rabbitInfo.getUrl(), notifyRestVo);
            log.info("业务服务回调返回结果：JSONObject{}", result);
            if (null != result) {
                //解析返回的参数看返回码
                BaseResponse baseResponse = JSONObject.toJavaObject(result, BaseResponse.class);
                // The data field is upper-cased before comparing, so "success" and "Success" both
                // count; a null data field means failure.
                if (null != baseResponse.getData() && SUCCESS.equals(baseResponse.getData().toString().toUpperCase())) {
                    log.info("记录业务服务回调成功：平台订单号{},业务编码{}", dealTradeNo, serviceCode);
                    paymentRecordsService.saveByRefundBill(dealTradeNo, serviceCode, success, outRefundNo);
                    // Returning from inside try still runs the finally ack but skips retryNotify,
                    // so only failures are re-queued.
                    return;
                }
            }
        } catch (Exception e) {
            log.error("业务服务回调返回异常，异常原因{},异常信息", e.getMessage(), e);
        } finally {
            // Acknowledges the original delivery on every path, including exceptions; a retry is a
            // new publish, not a broker redelivery.
            channel.basicAck(message.getMessageProperties().getDeliveryTag(), false);
        }
        // Reached only when the success return was not taken: null result, non-success data, or an
        // exception anywhere in the try block.
        retryNotify(headers, rabbitInfo, originalExpiration);
    }

    /**
     * Maps the TTL of the queue the message just left to the next stage: "0" goes to pushB with
     * ONE_TIMES, ONE_TIMES to pushC with TWO_TIMES, and so on up to pushJ with EIGHT_TIMES. The
     * chain moves on each time because the value handed to a push is the one compared on the next
     * delivery. When EIGHT_TIMES comes back, the failure is recorded and nothing is pushed again.
     * Exceptions are logged and swallowed, so a failed push ends the chain silently.
     */
    public void retryNotify(Map<String, Object> headers, RabbitInfo rabbitInfo, String originalExpiration) {
        //消息业务异常重试机制，按上一次的过期时间推送到下一级重试队列
        try {
            // String comparison against each constant's toString(), so the header value must match
            // that text exactly; a value matching no constant leads to no push and no record.
            if (originalExpiration.equals(RetryCountConstant.ZERO_TIMES.toString())) {
                log.info("------------业务服务回调第一次重试-----------");
                rabbitProduct.pushB(rabbitInfo, RetryCountConstant.ONE_TIMES);
            }
            if (originalExpiration.equals(RetryCountConstant.ONE_TIMES.toString())) {
                log.info("------------业务服务回调第二次重试-----------");
                rabbitProduct.pushC(rabbitInfo, RetryCountConstant.TWO_TIMES);
            }
            if (originalExpiration.equals(RetryCountConstant.TWO_TIMES.toString())) {
                log.info("------------业务服务回调第三次重试-----------");
                rabbitProduct.pushD(rabbitInfo, RetryCountConstant.THREE_TIMES);
            }
            if (originalExpiration.equals(RetryCountConstant.THREE_TIMES.toString())) {
                log.info("------------业务服务回调第四次重试-----------");
                rabbitProduct.pushE(rabbitInfo, RetryCountConstant.FOUR_TIMES);
            }

            if (originalExpiration.equals(RetryCountConstant.FOUR_TIMES.toString())) {
                log.info("------------业务服务回调第五次重试-----------");
                rabbitProduct.pushF(rabbitInfo, RetryCountConstant.FIVE_TIMES);
            }

            if (originalExpiration.equals(RetryCountConstant.FIVE_TIMES.toString())) {
                log.info("------------业务服务回调第六次重试-----------");
                rabbitProduct.pushG(rabbitInfo, RetryCountConstant.SIX_TIMES);
            }
            if (originalExpiration.equals(RetryCountConstant.SIX_TIMES.toString())) {
                log.info("------------业务服务回调第七次重试-----------");
                rabbitProduct.pushH(rabbitInfo, RetryCountConstant.SEVEN_TIMES);
            }
            if (originalExpiration.equals(RetryCountConstant.SEVEN_TIMES.toString())) {
                log.info("------------业务服务回调第八次重试-----------");
                // After this push, the next delivery reports EIGHT_TIMES and lands in the final
                // branch below.
                rabbitProduct.pushJ(rabbitInfo, RetryCountConstant.EIGHT_TIMES);
            }
            //如果到8次就更新回调状态为失败
            if (originalExpiration.equals(RetryCountConstant.EIGHT_TIMES.toString())) {
                log.info("------------业务服务回调失败记录-----------");
                // dealTradeNo and serviceCode are re-read from the payload instead of the shared
                // fields, because the last delivery's values come straight from this message.
                JSONObject notifyJson = JSONObject.parseObject(rabbitInfo.getNotifyRestVo());
                // Uses saveByBill without an out-refund number, even for refunds; the enum alone
                // tells refund from pay.
                paymentRecordsService.saveByBill(notifyJson.getString("dealTradeNo"), notifyJson.getString("serviceCode"),
                        REFUND.equals(rabbitInfo.getType()) ? RecordsEnum.REFUND_CALLBACK_FAIL : RecordsEnum.CALLBACK_FAIL);
                log.info("----------------业务服务回调 重试结束--------------------");
            }
        } catch (Exception e) {
            log.error("重试机制返回异常，异常原因{},异常信息", e.getMessage(), e);
        }
    }


    /*
       定时关闭订单
     */
    @RabbitListener(queues = "byh-aggregation-payment-orderOverTime-new")
    public void listenOrderOverTime(@Payload OrderRabbitInfo rabbitInfo, Channel channel,
                                    Message message) throws IOException {
        try {
            log.info("Fetch OrderRabbitInfo from rabbit mq： " + rabbitInfo);

            //定时关单消息发送过来的时候再次判断订单状态
            String redisKey = rabbitInfo.getRedisKey();
            //订单key在redis中是否存在
            boolean res = redisTemplateService.hasKey(redisKey);
            // A missing Redis key means the order was already handled elsewhere, so the message is
            // only acknowledged (in finally) and nothing is queried.
            if (!res) {
                return;
            }
            ResponseQueryOrderVo queryOrderVo = null;
            //去payBill表中查询是否有订单
            String outTradeNo = rabbitInfo.getOutTradeNo();
            // Looked up by merchant order number, unlike the payment-code poller which uses the
            // platform deal number.
            PayBill payBill = payBillService.getByOutTradeNo(outTradeNo);
            if (null == payBill) {
                log.info("payBill订单不存在，主动释放锁{}，outTradeNo:{}", redisKey, outTradeNo);
                //释放redis锁
                redisTemplateService.del(redisKey);
                return;
            }

            //得到该订单通道信息
            String tradeChannl = rabbitInfo.getTradeChannl();
            //微信支付
            if (tradeChannl.equals(PayChanEnum.WECHAT.getDisplay())) {
                // WeChat needs both returnCode and resultCode to be SUCCESS before tradeState is
                // trusted; each failure releases the key without changing the bill.
                queryOrderVo = wechatPayService.queryOrder(payBill);
                if (!SUCCESS.equals(queryOrderVo.getReturnCode())) {
                    log.info("【rabbitMq】 wechat查询订单失败，主动释放redis锁{}，原因{}", redisKey, queryOrderVo.getReturnMsg());
                    redisTemplateService.del(redisKey);
                    return;
                }
                if (!SUCCESS.equals(queryOrderVo.getResultCode())) {
                    log.info("【rabbitMq】 wechat查询订单成功，主动释放redis锁{}，原因{}", redisKey, queryOrderVo.getResultMsg());
                    redisTemplateService.del(redisKey);
                    return;
                }
                // For example, NOTPAY maps to UNPAY and closes the order, SUCCESS maps to PAID and
                // runs paidProcessed, and any other state such as CLOSED only releases the key.
                String status = getTradeState(queryOrderVo.getTradeState());
                log.info("【rabbitMq】 wechat订单状态为:{}", queryOrderVo.getTradeState());
                if (status.equals(String.valueOf(OrderStatusEnum.UNPAY.getValue()))) {
                    log.info("【rabbitMq】 wechat订单状态为待支付，主动释放redis锁同时关闭订单{}，状态{}", redisKey, queryOrderVo.getTradeState());
                    wechatPayService.closeOrder(payBill);
                    redisTemplateService.del(redisKey);
                    return;
                }
                // Paid orders are settled here even though the timeout fired, so a payment whose
                // async notification was lost still reaches the business service.
                if (status.equals(String.valueOf(OrderStatusEnum.PAID.getValue()))) {
                    paidProcessed(payBill, queryOrderVo);
                    log.info("======【rabbitMq】 wechat订单状态为已支付，处理相关业务完毕，" +
                            "主动释放锁 ====={}", redisKey);
                    redisTemplateService.del(redisKey);
                    return;
                }
                // Catch-all for UNKNOWN states: the lock is released and the bill is left
                // unchanged.
                log.info("=====【rabbitMq】wechat主动释放redis锁{} 原因 =====  订单状态{}", redisKey,
                        queryOrderVo.getTradeState());
                redisTemplateService.del(redisKey);
                return;
            }
            //支付宝支付
            if (tradeChannl.equals(PayChanEnum.ALIPAY.getDisplay())) {
                // For this channel only returnCode is checked before mapping tradeState; there is
                // no resultCode check.
                queryOrderVo = alipayService.queryOrder(payBill);
                if (!SUCCESS.equals(queryOrderVo.getReturnCode())) {
                    log.info("【rabbitMq】 alipay查询订单失败，主动释放redis锁{}，原因{}", redisKey, queryOrderVo.getReturnMsg());
                    redisTemplateService.del(redisKey);
                    return;
                }
                // The same three-way mapping as the WeChat branch: UNPAY closes, PAID settles,
                // anything else just releases the key.
                String status = getTradeState(queryOrderVo.getTradeState());
                log.info("【rabbitMq】 alipay订单状态为:{}", queryOrderVo.getTradeState());
                if (status.equals(String.valueOf(OrderStatusEnum.UNPAY.getValue()))) {
                    log.info("【rabbitMq】 alipay订单状态为待支付，主动释放redis锁同时关闭订单，redisKey{},状态{}", redisKey, queryOrderVo.getTradeState());
                    alipayService.closeOrder(payBill);
                    redisTemplateService.del(redisKey);
                    return;
                }
                if (status.equals(String.valueOf(OrderStatusEnum.PAID.getValue()))) {
                    paidProcessed(payBill, queryOrderVo);
                    log.info("======【rabbitMq】 alipay订单状态为已支付，处理相关业务完毕，主动释放锁 ====={}", redisKey);
                    redisTemplateService.del(redisKey);
                    return;
                }
                log.info("=====【rabbitMq】alipay主动释放redis锁 原因未知 ====={}", redisKey);
                redisTemplateService.del(redisKey);
                return;
            }
            //银联支付
            if (tradeChannl.equals(PayChanEnum.UNIONPAY.getDisplay())) {
                try {
                    // Wrapped on its own so a query exception releases the Redis key right away
                    // instead of leaving it for the outer catch, which does not delete it.
                    queryOrderVo = unionPayService.queryOrder(payBill);
                } catch (Exception e) {
                    e.printStackTrace();
                    redisTemplateService.del(redisKey);
                    return;
                }
                // After a successful query, the UnionPay branch follows the same UNPAY/PAID/other
                // handling as the other two channels.
                if (!SUCCESS.equals(queryOrderVo.getReturnCode())) {
                    log.info("【rabbitMq】 银联查询订单失败，主动释放redis锁{}，原因{}", redisKey, queryOrderVo.getReturnMsg());
                    redisTemplateService.del(redisKey);
                    return;
                }
                String status = getTradeState(queryOrderVo.getTradeState());
                log.info("【rabbitMq】 银联订单状态为:{}", queryOrderVo.getTradeState());
                if (status.equals(String.valueOf(OrderStatusEnum.UNPAY.getValue()))) {
                    log.info("【rabbitMq】 银联订单状态为待支付，主动释放redis锁同时关闭订单，redisKey{},状态{}", redisKey, queryOrderVo.getTradeState());
                    unionPayService.closeOrder(payBill);
                    redisTemplateService.del(redisKey);
                    return;
                }
                if (status.equals(String.valueOf(OrderStatusEnum.PAID.getValue()))) {
                    paidProcessed(payBill, queryOrderVo);
                    log.info("======【rabbitMq】 银联订单状态为已支付，处理相关业务完毕，主动释放锁 ====={}", redisKey);
                    redisTemplateService.del(redisKey);
                    return;
                }
                // A channel name matching none of the three branches reaches the finally ack
                // without touching the Redis key.
                log.info("=====【rabbitMq】银联主动释放redis锁 原因未知 ====={}", redisKey);
                redisTemplateService.del(redisKey);
            }
        } catch (Exception e) {
            // Reached for exceptions outside the UnionPay query, including a null tradeChannl; the
            // Redis key is not deleted on this path.
            log.error("释放redis锁返回异常，异常原因{},异常信息", e.getMessage(), e);
        } finally {
            // Unlike the payment-code listener, this one acknowledges in finally, so each return
            // above is still acknowledged exactly once.
            channel.basicAck(message.getMessageProperties().getDeliveryTag(), false);
        }

    }


    /*
    阻塞方式进行处理 付款码支付
     */
    @RabbitListener(queues = "byh-aggregation-payment-queue-synchro-notify-new")
    public void listenOrderOverTime(Channel channel, Message message) throws Exception {
        // Polls the channel for a payment-code order: each pass queries once and then settles the
        // order as paid or failed, or sleeps and republishes the message for another pass. There
        // is no finally block, so every exit acks explicitly, and the catch acks too so a failing
        // message is not left unacknowledged.
        try {
            //从消息队列中获取参数，订单信息
            byte[] body = message.getBody();
            // The raw body is decoded as UTF-8 JSON by hand because this listener takes no
            // @Payload parameter.
            String data = new String(body, "UTF-8");
            SynchroNotifyRabbit synchroNotifyRabbit = JSONObject.parseObject(data, SynchroNotifyRabbit.class);


            String dealTradeNo = synchroNotifyRabbit.getDealTradeNo();
            String outTradeNo = synchroNotifyRabbit.getOutTradeNo();
            //订单key
            String redisKey = synchroNotifyRabbit.getRedisKey();

            //查询支付订单
            ResponseQueryOrderVo queryOrderVo = new ResponseQueryOrderVo();
            // Looked up by platform deal number, which the message always carries, unlike the
            // timeout listener which uses outTradeNo.
            PayBill payBill = payBillService.getByDealTradeNo(dealTradeNo);
            if (null == payBill) {
                log.info("payBill订单不存在，主动释放锁{}，outTradeNo:{},dealTradeNo:{},payBill:{},", redisKey, outTradeNo,
                        dealTradeNo, JSONObject.toJSONString(payBill));
                log.info("====【rabbitMq】清除订单redis缓存,订单号:{}", outTradeNo);
                redisTemplateService.del(redisKey);
                //保存订单支付失败状态
                paidFailProcessed(payBill);
                // Acknowledged here because the channel branches below are skipped by this return.
                channel.basicAck(message.getMessageProperties().getDeliveryTag(), false);
                return;
            }
            //微信通道
            if (synchroNotifyRabbit.getTradeChannl().equals(PayChanEnum.WECHAT.getDisplay())) {
                // Each flag below compares one field of the query result with CONTRAST_SUCCESS;
                // they are evaluated in a fixed order, and the first match decides the outcome.
                queryOrderVo = wechatPayService.queryOrder(payBill);
                //比对订单查询结果
                boolean returnFlag = ContrastEnum.CONTRAST_SUCCESS.getValue().equals(queryOrderVo.getReturnCode());
                boolean tradeStateFlag = ContrastEnum.CONTRAST_SUCCESS.getValue().equals(queryOrderVo.getTradeState());
                boolean resultFlag = ContrastEnum.CONTRAST_SUCCESS.getValue().equals(queryOrderVo.getResultCode());
                // A PAYERROR trade state is checked before the timeout, so a buyer who cancels
                // while paying is reversed at once without waiting.
                boolean payErrorFlag = F2F_PAID_ERROR.equals(queryOrderVo.getTradeState());
                //查询订单失败
                if (!returnFlag) {
                    // A failed query is final: the order is marked failed instead of polled again.
                    log.info("====【rabbitMq】---------付款码下单失败-------,订单号:{}", outTradeNo);
                    //释放订单锁
                    redisTemplateService.del(redisKey);
                    log.info("====【rabbitMq】清除订单redis缓存,订单号:{}", outTradeNo);
                    log.info("====【rabbitMq】微信下单失败,订单号:{},错误信息:{}", outTradeNo, queryOrderVo.getReturnMsg());
                    paidFailProcessed(payBill);
                    channel.basicAck(message.getMessageProperties().getDeliveryTag(), false);
                    return;
                }
                //计算下单至今的时间差
                int dateDiff = DateUtils.currentDateDiff(synchroNotifyRabbit.getTradeStartTime());
                // An order is "timed out" once DateUtils.currentDateDiff of the start time is over
                // 60, in that method's units; exactly 60 still polls.
                boolean diff = dateDiff > 60;
                //未支付：支付失败，请重新支付
                if (payErrorFlag) {
                    //撤销订单
                    log.info("支付中取消支付,重新扫码");
                    // Here the order is reversed and the key released, but paidFailProcessed is
                    // not called, so the bill status is left unchanged.
                    log.info("====【rabbitMq】微信付款码支付,关闭订单,订单号:{}", outTradeNo);
                    wechatPayService.reverseOrderVo(payBill);
                    log.info("====【rabbitMq】关闭微信订单成功,订单号:{}", outTradeNo);
                    //释放订单锁
                    redisTemplateService.del(redisKey);
                    log.info("====【rabbitMq】清除订单redis缓存,订单号:{}", outTradeNo);
                    channel.basicAck(message.getMessageProperties().getDeliveryTag(), false);
                    return;
                }
                //未支付且已超时：撤销订单
                if (!tradeStateFlag && diff) {
                    // Not successful and past 60: the order is reversed, the key released, and the
                    // bill marked PAYFAIL.
                    log.info("====【rabbitMq】-------微信付款码支付超时关闭订单,关闭订单,订单号:{}", outTradeNo);
                    log.info("====【rabbitMq】微信付款码支付,关闭订单,订单号:{}", outTradeNo);
                    wechatPayService.reverseOrderVo(payBill);
                    log.info("====【rabbitMq】关闭微信订单成功,订单号:{}", outTradeNo);
                    //释放订单锁
                    redisTemplateService.del(redisKey);
                    log.info("====【rabbitMq】清除订单redis缓存,订单号:{}", outTradeNo);
                    paidFailProcessed(payBill);
                    channel.basicAck(message.getMessageProperties().getDeliveryTag(), false);
                    return;
                }

                //订单还未支付
                if (!resultFlag || !tradeStateFlag) {
                    //休眠500毫秒
                    Thread.sleep(500);
                    log.info("====【rabbitMq】微信付款码支付,订单未支付,订单号:{}", outTradeNo);
                    // Paid state not confirmed yet: after the 500 ms pause this message is handed
                    // to synchroNotifyOrderPush for another pass, and the current delivery is
                    // acked.
                    rabbitProduct.synchroNotifyOrderPush(synchroNotifyRabbit);
                    channel.basicAck(message.getMessageProperties().getDeliveryTag(), false);
                    return;
                }

                //已支付成功
                log.info("====【rabbitMq】微信支付成功,回调业务,订单号:{},微信返回结果:{}", outTradeNo, JSONObject.toJSONString(synchroNotifyRabbit.getWxPayMicropayResult()));
                // Queried again so paidProcessed receives fresh tradeNo and payTime instead of
                // values from the first query.
                queryOrderVo = wechatPayService.queryOrder(payBill);
                paidProcessed(payBill, queryOrderVo);
                channel.basicAck(message.getMessageProperties().getDeliveryTag(), false);
            }
            //支付宝通道
            if (synchroNotifyRabbit.getTradeChannl().equals(PayChanEnum.ALIPAY.getDisplay())) {

                // The Alipay branch decides only on returnCode: anything but SUCCESS is treated as
                // not yet paid.
                ResponseQueryOrderVo responseQueryOrderVo = alipayService.queryOrder(payBill);

                //计算下单至今的时间差
                int dateDiff =
                        DateUtils.currentDateDiff(synchroNotifyRabbit.getTradeStartTime());
                // The same over-60 cut-off as the WeChat branch decides between failing the order
                // and polling again.
                boolean diff = dateDiff > 60;
                //未支付：
                if (!SUCCESS.equals(responseQueryOrderVo.getReturnCode())) {
                    //已超时，支付宝支付失败
                    if (diff) {
                        log.info("====【rabbitMq】支付宝支付失败,回调业务,订单号:{}", outTradeNo);
                        paidFailProcessed(payBill);
                    } else {
                        //未超时
                        //休眠500毫秒
                        Thread.sleep(500);
                        log.info("====【rabbitMq】支付宝付款码支付,订单未支付,订单号:{}", outTradeNo);
                        rabbitProduct.synchroNotifyOrderPush(synchroNotifyRabbit);
                    }

                    channel.basicAck(message.getMessageProperties().getDeliveryTag(), false);
                    return;
                }
                //支付成功
                log.info("====【rabbitMq】支付宝支付成功,回调业务,订单号:{}", outTradeNo);
                // Copies the Alipay result field by field into the queryOrderVo created at the
                // top, which is the object paidProcessed reads.
                queryOrderVo.setReturnCode(responseQueryOrderVo.getReturnCode());
                queryOrderVo.setReturnMsg(responseQueryOrderVo.getReturnMsg());
                queryOrderVo.setResultCode(responseQueryOrderVo.getResultCode());
                queryOrderVo.setResultMsg(responseQueryOrderVo.getResultMsg());
                queryOrderVo.setTradeNo(responseQueryOrderVo.getTradeNo());
                queryOrderVo.setOutTradeNo(responseQueryOrderVo.getOutTradeNo());
                queryOrderVo.setOpenid(responseQueryOrderVo.getOpenid());
                queryOrderVo.setTradeState(responseQueryOrderVo.getTradeState());
                queryOrderVo.setDealTradeNo(responseQueryOrderVo.getDealTradeNo());
                queryOrderVo.setPayTime(responseQueryOrderVo.getPayTime());
                // The Redis key is not deleted on this paid path or in the WeChat paid path; only
                // the failure and reversal paths delete it.
                paidProcessed(payBill, queryOrderVo);
                channel.basicAck(message.getMessageProperties().getDeliveryTag(), false);
            }
            
        	 //银行通道
            if (synchroNotifyRabbit.getTradeChannl().equals(PayChanEnum.ICBC.getDisplay())) {

            	// The ICBC channel is polled through a refund-order query, and its pay_status
            	// drives the outcome below.
            	CardbusinessAggregatepayB2cOnlineRefundqryResponseV1 req =  icbcPayService.getIcbcRefundOrder(payBill);
                //计算下单至今的时间差
                int dateDiff =
                        DateUtils.currentDateDiff(synchroNotifyRabbit.getTradeStartTime());
                // The same over-60 cut-off decides between failing and polling again while
                // pay_status is neither "0" nor "1".
                boolean diff = dateDiff > 60;
                //pay_status    交易状态     0    1
                String pay_status = req.getPay_status();
                
                //退款成功
                if ("0".equals(pay_status)) {
                    // pay_status "0" is handled as a finished refund: the bill becomes
                    // HAVE_A_REFUND and the business service gets a refund notify.
                    log.info("====【rabbitMq】ICBC退款状态成功,回调业务,订单号:{}", outTradeNo);
                    icbcRefundProcessed(req, payBill);
                    channel.basicAck(message.getMessageProperties().getDeliveryTag(), false);
                    return;
                }
                
                //1.退款超过时间未成功,支付失败  2. 退款失败
                if (diff || "1".equals(pay_status)) {
                	// Reached when pay_status is "1" or the wait is over 60, whichever comes
                	// first; the bill is marked PAYFAIL.
                	log.info("====【rabbitMq】ICBC退款状态失败,订单号:{}" , outTradeNo);
                	paidFailProcessed(payBill);
				}else {
					//休眠1.5秒 退款状态待定 继续循环
					Thread.sleep(1500);
					// Status still pending: after a 1.5 s pause the message is republished for
					// another pass, which is a longer wait than the 500 ms used by the other
					// channels.
					log.info("====【rabbitMq】ICBC退款状态待定,订单号:{}" , outTradeNo);
					rabbitProduct.synchroNotifyOrderPush(synchroNotifyRabbit);
				}
                
                channel.basicAck(message.getMessageProperties().getDeliveryTag(), false);
                return;
            }
        } catch (Exception e) {
            // Covers parse errors, query failures and the sleeps being interrupted; the message is
            // acked and dropped without releasing the Redis key.
            log.error("【rabbitMq】付款码支付回调错误=", e);
            try {
                // The ack itself can throw, so it gets its own catch and the listener does not
                // rethrow.
                channel.basicAck(message.getMessageProperties().getDeliveryTag(), false);
            } catch (IOException ioException) {
                log.error("mq ack error=", ioException);
            }
        }
    }

    /**
     * 业务回调失败时短信通知相关人员
     * @param notifyRestVo
     */
    private void notifyErrorPush(String notifyRestVo) {
        // Sends one SMS per listed number for a failed business callback, filling the template
        // with the merchant name, outTradeNo and the current time in this format.
        String format ="yyyy-MM-dd HH:mm:ss";
        String templateCode = "pay_der_authcode";
        String appCode = "BYCS";
        String signCode = "BYH_BY";
        //推送手机号
        String[] phones = {"13800000001", "13800000002", "13800000003"};
        // The payload is parsed into a plain map, so only its dealTradeNo entry is used to look up
        // the bill.
        Map<String, String> map = JSONObject.parseObject(notifyRestVo,HashMap.class);
        log.info("入参信息:{}",JSONObject.toJSONString(notifyRestVo));
        //得到平台订单号
        String dealTradeNo = map.get("dealTradeNo");

        // The merchant name comes from the MchChan row matched by merchant code, trade channel and
        // trade type of the bill.
        PayBill payBill = payBillService.getByDealTradeNo(dealTradeNo);
        MchChan mchChan = mchChanService.getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(),
                payBill.getTradeChannel(), payBill.getTradeType());
        String mchName = mchChan.getMchName();

        log.info("业务回调失败,短信通知相关人员处理! 商户名称:{},订单编号:{}",mchName,payBill.getOutTradeNo());
        //推送短信信息
        Map pushMap = new HashMap();
        pushMap.put("mchName",mchName);
        pushMap.put("outTradeNo",payBill.getOutTradeNo());
        pushMap.put("endTime", DateUtils.newData(format));
        // Each number gets its own aliSmsPush call, and each response is only logged; a failed
        // push does not stop the loop.
        for (String phone : phones) {
            BaseAliSmsReqVO baseAliSmsReqVO = new BaseAliSmsReqVO(templateCode,phone,
                    pushMap);
            BaseResponse response =
                    pushInfoUtil.aliSmsPush(appCode, baseAliSmsReqVO, signCode);
            log.info("短信推送返回信息:{}",JSONObject.toJSONString(response));
        }
    }

    /**
     * Marks the bill PAYFAIL and saves it, then writes a CANCEL record followed by a CALLBACK_FAIL
     * record. No notify is sent to the business service on this path.
     */
    public void paidFailProcessed(PayBill payBill) {
        // The caller's PayBill is changed in place and then persisted through update.
        payBill.setStatus(OrderStatusEnum.PAYFAIL.getValue());
        payBillService.update(payBill);
        //保存订单记录
        paymentRecordsService.saveByBill(payBill.getDealTradeNo(), payBill.getServiceCode(), RecordsEnum.CANCEL);
        log.info("【rabbitMq】订单支付失败,修改订单状态，保存订单记录{}", payBill.toString());
        //保存回调失败记录
        log.info("-------------【rabbitMq】构建ResponseNotifyRestVo，准备回调业务服务完成支付流程-----------");
        // CALLBACK_FAIL is recorded right away because no business callback will be attempted for
        // this failed payment.
        paymentRecordsService.saveByBill(payBill.getDealTradeNo(), payBill.getServiceCode(), RecordsEnum.CALLBACK_FAIL);
    }

    /**
     * description: 支付完成处理应用逻辑
     *
     * @param payBill
     * @param queryOrderVo
     */
    private void paidProcessed(PayBill payBill, ResponseQueryOrderVo queryOrderVo) {
        // Persists the paid state, builds a signed ResponseNotifyRestVo and sends it through
        // NotifyService. Records are written in the order HAVE_TO_PAY, then IN_THE_CALLBACK, then
        // the notify call.
        payBill.setTradeNo(queryOrderVo.getTradeNo());
        payBill.setStatus(OrderStatusEnum.PAID.getValue());
        payBill.setPayTime(queryOrderVo.getPayTime());
        log.info("【rabbitMq】订单已支付，修改订单状态，保存订单记录{}", payBill.toString());
        payBillService.update(payBill);
        //保存订单成功记录
        paymentRecordsService.saveByBill(payBill.getDealTradeNo(), payBill.getServiceCode(), RecordsEnum.HAVE_TO_PAY);
        log.info("-------------【rabbitMq】构建ResponseNotifyRestVo，准备回调业务服务完成支付流程-----------");
        // Fields come from two sources: channel results (tradeNo, codes, payTime) from
        // queryOrderVo, and order identity and amount from the bill.
        ResponseNotifyRestVo responseNotifyRestVo = new ResponseNotifyRestVo();
        responseNotifyRestVo.setTradeNo(queryOrderVo.getTradeNo());

        responseNotifyRestVo.setReturnCode(queryOrderVo.getReturnCode());
        responseNotifyRestVo.setReturnMsg(queryOrderVo.getReturnMsg());
        responseNotifyRestVo.setResultCode(queryOrderVo.getResultCode());
        // errCode is left null and errCodeDes carries the channel's resultMsg.
        responseNotifyRestVo.setErrCode(null);
        responseNotifyRestVo.setErrCodeDes(queryOrderVo.getResultMsg());

        responseNotifyRestVo.setPayChannel(payBill.getTradeChannel());
        responseNotifyRestVo.setServiceCode(payBill.getServiceCode());
        responseNotifyRestVo.setOutTradeNo(payBill.getOutTradeNo());
        responseNotifyRestVo.setDealTradeNo(payBill.getDealTradeNo());
        responseNotifyRestVo.setTotalAmount(payBill.getDealAmount());
        responseNotifyRestVo.setPayTime(queryOrderVo.getPayTime());
        responseNotifyRestVo.setMchCode(payBill.getMchCode());
        // The applicant is looked up by the merchant code, and it supplies both applyId and the
        // signing key.
        PayApply payApply = payApplyService.getByApplyCode(payBill.getMchCode());
        responseNotifyRestVo.setApplyId(payApply.getApplyId());
        // Signing takes the key/value pairs of the object as built so far, so every field must be
        // set above this line to be covered by the signature.
        Map<String, String> signMap = SignUtil.getKeyAndValue(responseNotifyRestVo);
        String sign = SignUtil.createSign(signMap, payApply.getApplyKey());
        // The sign is set after it is computed, so it is not part of its own input.
        responseNotifyRestVo.setSign(sign);

        //保存回调中记录
        paymentRecordsService.saveByBill(payBill.getDealTradeNo(), payBill.getServiceCode(), RecordsEnum.IN_THE_CALLBACK);
        log.info("【rabbitMq】订单已支付，回调业务服务：{}", responseNotifyRestVo.toString());
        // Handed over with type PAY, the same type string notifyServiceOrder later checks to
        // choose the pay parsing path.
        notifyService.notify(PAY, JSON.toJSONString(responseNotifyRestVo));
    }

    
    /**
     * description: ICBC退款完成处理应用逻辑
     *
     * @param req
     * @param payBill
     */
    private void icbcRefundProcessed(CardbusinessAggregatepayB2cOnlineRefundqryResponseV1 req , PayBill payBill) {
    	// Sets the refund state and ICBC serial numbers on the bill, saves it with a REFUND
    	// record, then builds and signs a refund notify and records REFUND_IN_THE_CALLBACK before
    	// sending it.
    	payBill.setStatus(OrderStatusEnum.HAVE_A_REFUND.getValue());
    	String intrx_serial_no = req.getIntrx_serial_no();
        payBill.setRefundNo(intrx_serial_no);
        payBill.setOutRefundNo(req.getOuttrx_serial_no());
        // Fetched before the update only to supply the merchant name for the notify.
        PayMch payMch = payMchService.getByCode(payBill.getMchCode());
        log.info("ICBC退款回调成功，修改订单状态，保存订单记录{}", payBill.toString());
        payBillService.update(payBill);
        //保存退款记录
        paymentRecordsService.saveByRefundBill(payBill.getDealTradeNo(), payBill.getServiceCode(), RecordsEnum.REFUND ,payBill.getOutRefundNo());

        MchChan mchChan = mchChanService.getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(),
                payBill.getTradeChannel(), payBill.getTradeType());
        // The channel parameters are parsed as WxPayParam for every channel here, and only
        // mchAccount is taken from them as mchId.
        WxPayParam wxPayParam = JSONObject.toJavaObject(JSONObject.parseObject(mchChan.getParam()), WxPayParam.class);

        log.info("-------------构建ResponseRefundNotifyRestVo，准备退款回调业务服务完成退款流程-----------");
        ResponseRefundNotifyRestVo responseRefundNotifyRestVo = new ResponseRefundNotifyRestVo();
        responseRefundNotifyRestVo.setMchCode(payBill.getMchCode());
        responseRefundNotifyRestVo.setMchId(wxPayParam.getMchAccount());
        responseRefundNotifyRestVo.setMchName(payMch.getName());
        responseRefundNotifyRestVo.setReturnCode("SUCCESS");
        responseRefundNotifyRestVo.setReturnMsg(null);
        responseRefundNotifyRestVo.setErrCode(null);
        responseRefundNotifyRestVo.setErrCodeDes(null);

        responseRefundNotifyRestVo.setPayChannel(payBill.getTradeChannel());
        responseRefundNotifyRestVo.setServiceCode(payBill.getServiceCode());
        responseRefundNotifyRestVo.setOutTradeNo(payBill.getOutTradeNo());
        responseRefundNotifyRestVo.setDealTradeNo(payBill.getDealTradeNo());
        responseRefundNotifyRestVo.setRefundNo(intrx_serial_no);
        responseRefundNotifyRestVo.setTotalAmount(payBill.getDealAmount());
        // reject_amt is parsed as a whole number of cents and divided by 100, e.g. "1250" becomes
        // 12.5; dividing by 100 always ends, so BigDecimal.divide does not throw for lack of
        // scale.
        responseRefundNotifyRestVo.setRefundMoney(BigDecimal.valueOf(Long.parseLong(req.getReject_amt())).divide(new BigDecimal(100)));
        responseRefundNotifyRestVo.setRefundTime(payBill.getRefundTime());
        // attach and remake are set only when the bill's values are non-blank after trimming;
        // otherwise they stay unset.
        if (null != payBill.getServiceCode() && !"".equals(payBill.getServiceCode().trim())) {
            responseRefundNotifyRestVo.setAttach(payBill.getServiceCode());
        }
        if (null != payBill.getRemake() && !"".equals(payBill.getRemake().trim())) {
            responseRefundNotifyRestVo.setRemake(payBill.getRemake());
        }
        // The whole ICBC query response is attached as JSON so the business service sees the raw
        // result.
        responseRefundNotifyRestVo.setNotifyResultStr(JSON.toJSONString(req));
        PayApply payApply = payApplyService.getByApplyCode(payBill.getMchCode());
        responseRefundNotifyRestVo.setApplyId(payApply.getApplyId());
        responseRefundNotifyRestVo.setOutRefundNo(payBill.getOutRefundNo());
        // As in paidProcessed, the sign covers every field set above and is added to the object
        // last.
        Map<String, String> signMap = SignUtil.getKeyAndValue(responseRefundNotifyRestVo);
        String sign = SignUtil.createSign(signMap, payApply.getApplyKey());
        responseRefundNotifyRestVo.setSign(sign);

        //保存退款回调中记录
        paymentRecordsService.saveByRefundBill(payBill.getDealTradeNo(), payBill.getServiceCode(), RecordsEnum.REFUND_IN_THE_CALLBACK,payBill.getOutRefundNo());
        log.info("ICBC 退款回调业务服务：{}", responseRefundNotifyRestVo.toString());
        // Sent with type REFUND, so when notifyServiceOrder consumes it the payload is parsed as a
        // ResponseRefundNotifyRestVo.
        notifyService.notify(REFUND, JSON.toJSONString(responseRefundNotifyRestVo));
    }

    /**
     * 根据微信支付宝交易状态码映射对应系统状态码
     *
     * @param tradeStatus
     * @return
     */
    private String getTradeState(String tradeStatus) {

        // Any state not listed below, including null, stays UNKNOWN, because the comparisons call
        // equals on the constants.
        String status = String.valueOf(OrderStatusEnum.UNKNOWN.getValue());
        // The two ifs are independent, but the string sets do not overlap, so at most one of them
        // changes the status.
        if (NOTPAY.equals(tradeStatus) || USERPAYING.equals(tradeStatus)
                || WAIT_BUYER_PAY.equals(tradeStatus)) {
            status = String.valueOf(OrderStatusEnum.UNPAY.getValue());
        }
        // For example, "TRADE_SUCCESS" or "SUCCESS" gives the PAID value as a string, while
        // "CLOSED" keeps UNKNOWN.
        if (SUCCESS.equals(tradeStatus) || PAID_TRADE_SUCCESS.equals(tradeStatus)) {
            status = String.valueOf(OrderStatusEnum.PAID.getValue());
        }
        // Callers compare this with String.valueOf of OrderStatusEnum values, so it is returned as
        // text rather than as a number.
        return status;
    }

}
