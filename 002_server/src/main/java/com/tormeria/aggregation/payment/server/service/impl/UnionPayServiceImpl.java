/*
 * Implements the UnionPay channel of the trade service: afterPropertiesSet registers this bean in
 * PayFactory, and each order method builds or reuses a PayBill, finds the merchant channel
 * configuration (MchChan) by merchant code, trade channel and trade type, parses its JSON param
 * into a UnionPayVo and passes it to UnionPayClient. The dealTradeNo and payTime stored on a bill
 * when an order is placed are what queryOrder later sends, so a bill is saved with both before the
 * channel is called. Placed orders are then pushed to a timeout delay queue through RabbitProduct.
 * Query and refund replies must pass AcpService.validate before their response codes are read, and
 * an accepted refund moves the bill to REFUNDING.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.PayMch;
import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestDownloadVo;
import com.tormeria.aggregation.payment.common.vo.RequestOfflineOederQueryVO;
import com.tormeria.aggregation.payment.common.vo.RequestQrCodeCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestQrIsSweptCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestQueryRefundOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestRefundOrderVo;
import com.tormeria.aggregation.payment.common.vo.ResponseCloseOrderVo;
import com.tormeria.aggregation.payment.common.vo.ResponseQueryOrderVo;
import com.tormeria.aggregation.payment.common.vo.ResponseQueryRefundOrderVo;
import com.tormeria.aggregation.payment.common.vo.ResponseReverseOrderVo;
import com.tormeria.aggregation.payment.common.vo.UnionPayVo;
import com.tormeria.aggregation.payment.server.Factory.PayFactory;
import com.tormeria.aggregation.payment.server.enums.OrderStatusEnum;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.tormeria.aggregation.payment.server.enums.RecordsEnum;
import com.tormeria.aggregation.payment.server.rabbitmq.OrderRabbitInfo;
import com.tormeria.aggregation.payment.server.rabbitmq.RabbitProduct;
import com.tormeria.aggregation.payment.server.service.MchChanService;
import com.tormeria.aggregation.payment.server.service.PayBillService;
import com.tormeria.aggregation.payment.server.service.PayMchService;
import com.tormeria.aggregation.payment.server.service.PaymentRecordsService;
import com.tormeria.aggregation.payment.server.service.TradeService;
import com.tormeria.aggregation.payment.server.unionpay.DemoBase;
import com.tormeria.aggregation.payment.server.unionpay.UnionPayClient;
import com.tormeria.aggregation.payment.server.unionpay.sdk.AcpService;
import com.tormeria.aggregation.payment.server.unionpay.sdk.LogUtil;
import com.tormeria.aggregation.payment.server.utils.DateUtils;
import com.tormeria.aggregation.payment.server.utils.UniqueKeyGenerator;
import com.tormeria.framework.response.BaseResponse;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 银联支付 接口实现类
 */
@Service
public class UnionPayServiceImpl implements TradeService, InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(UnionPayServiceImpl.class);
    /**
     * Written as resultCode or returnCode on each failure path of queryOrder.
     */
    public static final String FAIL = "FAIL";
    @Autowired
    PayMchService payMchService;
    @Autowired
    private MchChanService mchChanService;
    @Autowired
    private PayBillService payBillService;
    @Autowired
    private RabbitProduct rabbitProduct;
    @Autowired
    private PaymentRecordsService paymentRecordsService;
    @Override
    public void afterPropertiesSet() throws Exception {
        // Runs once Spring has injected the fields above, so any caller that gets this bean from
        // PayFactory under the UNIONPAY display name finds its services set.
        PayFactory.register(PayChanEnum.UNIONPAY.getDisplay(), this);
    }

    /**
     * 银联预支付交易
     */
    @Override
    public BaseResponse<String> createOrder(javax.servlet.http.HttpServletRequest request, RequestCreateOrderVo requestCreateOrderVo) {
        String redisKey="";
        // The key joins outTradeNo and payType with an underscore, so outTradeNo A1001 with
        // payType NATIVE gives A1001_NATIVE; it is used only in the delay-queue message below.
        redisKey = requestCreateOrderVo.getOutTradeNo()+"_"+requestCreateOrderVo.getPayType();
        // Reuses an existing bill for this outTradeNo and only builds one from the request when
        // none exists, saved with a new dealTradeNo and its send time (payTime), as in qrCode.
        PayBill payBill = payBillService.getByOutTradeNo(requestCreateOrderVo.getOutTradeNo());
        // An existing bill is reused whatever its status, so a repeat call sends the first
        // dealTradeNo and payTime again; the paid-status check made in qrCode and qrIsSwept is not
        // made here.
        if (null == payBill) {
            payBill = payBillService.getByCreateOrder(requestCreateOrderVo);
            // Both values must be set before save, because queryOrder later sends this dealTradeNo
            // and this payTime, formatted as txnTime, to the channel.
            payBill.setDealTradeNo(UniqueKeyGenerator.generateViewId());
            payBill.setPayTime(new Date());
            payBillService.save(payBill);
            // Each newly created bill gets one DID_NOT_PAY payment record keyed by its
            // dealTradeNo; a reused bill gets none.
            paymentRecordsService.saveByBill(payBill.getDealTradeNo(), payBill.getServiceCode(), RecordsEnum.DID_NOT_PAY);
        }
        // An unknown channel configuration returns an error message, as in refundOrder.
        String tradeType = payBill.getTradeType();
        MchChan mchChan = mchChanService.getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(),payBill.getTradeChannel(),tradeType);
        if (null == mchChan) {
            return BaseResponse.error("商户配置信息不存在，请联系支付系统管理人员");
        }
        //商户参数信息
        UnionPayVo payParam = JSONObject.toJavaObject(JSONObject.parseObject(mchChan.getParam()), UnionPayVo.class);
        //回调地址
        String bgRetUrl=null;
        //透传参数
        if(null != payBill.getAttach() ){
            // Reached only when the bill carries attach; otherwise bgRetUrl stays null and is
            // passed as null to UnionPayClient.pay.
            PayMch payMch = payMchService.getByCode(payBill.getMchCode());
            // Encoding attach as UTF-8 keeps it from splitting the query string: the value "a b&c"
            // becomes "a+b%26c". applyCode comes from the merchant found by the bill's mchCode.
            bgRetUrl ="https://api.example/qr_code/unifiedPay?applyCode="+payMch.getApplyCode()+"&attach="+URLEncoder.encode(payBill.getAttach(), StandardCharsets.UTF_8);
        }
        // Any exception from the pay call or from queuing turns into an error response carrying
        // its message; the bill saved above stays saved either way. The amount sent is the
        // request's actuallyAmount, while payTime is the bill's.
        try {
            /** 构造请求参数以调用接口 */
            String payhtml = UnionPayClient.pay(bgRetUrl,payBill.getDealTradeNo(), UnionPayClient.getPayType(tradeType),
                    requestCreateOrderVo.getActuallyAmount().toString(), requestCreateOrderVo.getProductInfo(), payBill.getPayTime(), payParam);
            //将订单信息推送至超时延迟队列
            OrderRabbitInfo orderRabbitInfo=new OrderRabbitInfo();
            orderRabbitInfo.setRedisKey(redisKey);
            orderRabbitInfo.setOutTradeNo(requestCreateOrderVo.getOutTradeNo());
            orderRabbitInfo.setTradeChannl(requestCreateOrderVo.getPayChannel());
            // The timeout message is pushed only after UnionPayClient.pay returns, so a failed
            // pre-pay queues nothing.
            rabbitProduct.pushOrderOverTimeDelay(orderRabbitInfo);
            return BaseResponse.success(payhtml);
        } catch (Exception e) {
            log.error("【银联】预支付失败！订单号：{},异常原因:{},异常信息：{}", payBill.getDealTradeNo(), e.getMessage(), e);
            return BaseResponse.error("预支付失败" + e.getMessage());
        }
    }

    /**
     * Queries the channel by dealTradeNo and the bill's payTime, formatted as yyyyMMddHHmmss; for
     * example 2:05:09 pm on the 3rd of May gives "…0503140509". A query the channel answers sets
     * returnCode "SUCCESS"; a paid order also sets resultCode and tradeState "SUCCESS" and the
     * channel's queryId as tradeNo; failures set resultCode FAIL.
     */
    @Override
    public ResponseQueryOrderVo queryOrder(PayBill payBill) {
        /**初始化返回信息类*/
        ResponseQueryOrderVo queryOrderVo = new ResponseQueryOrderVo();
        /**查询参数赋值*/
        String tradeType = payBill.getTradeType();
        // With no channel configuration the reply has returnCode FAIL and no resultCode, and the
        // channel is never called.
        MchChan mchChan = mchChanService.getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(),payBill.getTradeChannel(),tradeType);
        if (null == mchChan) {
            queryOrderVo.setReturnMsg("商户渠道配置信息不存在，请联系支付系统确认");
            queryOrderVo.setReturnCode(FAIL);
            return queryOrderVo;
        }
        log.info("下单商户渠道配置信息：{}", mchChan.toString());
        //商户参数信息
        UnionPayVo payParam = JSONObject.toJavaObject(JSONObject.parseObject(mchChan.getParam()), UnionPayVo.class);
        String txnTime  = DateUtils.dateToString(payBill.getPayTime(), "yyyyMMddHHmmss");
        // An empty map is treated as no reply or a non-200 HTTP status and handled by the last
        // else branch.
        Map<String, String> rspData = UnionPayClient.query(payBill.getDealTradeNo(),txnTime, payParam);
        if (!rspData.isEmpty()) {
            // The reply's signature is checked with DemoBase.encoding before any of its fields is
            // read.
            if (AcpService.validate(rspData, DemoBase.encoding)) {
                LogUtil.writeLog("验证签名成功");
                // respCode describes the query request itself; when it is anything but 00, neither
                // returnCode nor resultCode is set on the reply.
                if ("00".equals(rspData.get("respCode"))) {
                    //查询请求成功，按原交易应答码判断交易状态
                    queryOrderVo.setReturnCode("SUCCESS");
                    // origRespCode is the state of the original payment: 00 means paid; 03, 04 or
                    // 05 leave resultCode and tradeState unset, so the caller sees returnCode
                    // SUCCESS with no result; any other value sets resultCode FAIL.
                    String origRespCode = rspData.get("origRespCode");
                    if ("00".equals(origRespCode)) {
                        //交易成功
                        System.out.println("交易成功了！！！！！！！！");
                        queryOrderVo.setResultCode("SUCCESS");
                        queryOrderVo.setResultMsg("交易成功");
                        queryOrderVo.setTradeState("SUCCESS");
                        // payTime here is the time stored on the bill when the order was sent, not
                        // a time reported by the channel.
                        queryOrderVo.setPayTime(payBill.getPayTime());
                        queryOrderVo.setOutTradeNo(payBill.getOutTradeNo());
                        // queryId is the channel's own id for the payment and is returned to the
                        // caller as tradeNo.
                        queryOrderVo.setTradeNo(rspData.get("queryId"));
                        queryOrderVo.setDealTradeNo(payBill.getDealTradeNo());
                        queryOrderVo.setTradeType(payBill.getTradeType());
                        return queryOrderVo;
                    } else if ("03".equals(origRespCode) ||
                            "04".equals(origRespCode) ||
                            "05".equals(origRespCode)) {
                        //后续需发起查询交易确定交易状态

                    } else {
                        //其他应答码为失败请排查原因
                        queryOrderVo.setResultMsg("查询订单失败");
                        queryOrderVo.setResultCode(FAIL);
                    }
                }
            } else {
                // A failed signature check yields resultCode FAIL with returnCode left unset.
                LogUtil.writeErrorLog("验证签名失败");
                queryOrderVo.setResultMsg("验证签名失败");
                queryOrderVo.setResultCode(FAIL);
                //TODO 检查验证签名失败的原因
            }
        } else {
            //未返回正确的http状态
            LogUtil.writeErrorLog("未获取到返回报文或返回http状态码非200");
            queryOrderVo.setResultMsg("未获取到返回报文或返回http状态码非200");
            queryOrderVo.setResultCode(FAIL);
        }
        // Reached by every path except the paid case and the missing configuration; the fields set
        // depend on which branch ran above.
        return queryOrderVo;
    }

    /**
     * Requests a refund of the requested amount against tradeNo, under a freshly generated
     * refundNo, and stores that amount on the bill.
     */
    @Override
    public BaseResponse<String> refundOrder(RequestRefundOrderVo requestRefundOrderVo) {
        // refundNo is drawn before the bill is looked up; only when the channel accepts the refund
        // is it kept, as the bill's outRefundNo.
        String refundNo = UniqueKeyGenerator.generateViewId();
        PayBill payBill =  payBillService.getByDealTradeNo(requestRefundOrderVo.getDealTradeNo());
        log.info("退款原始订单记录{}", payBill);
        // An unknown dealTradeNo ends the request before any channel call or record is made.
        if(null == payBill){
            //订单记录不存在，退款失败
            return BaseResponse.error("订单记录不存在，退款失败");
        }
        MchChan mchChan = mchChanService.getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(),payBill.getTradeChannel(),payBill.getTradeType());
        log.info("【银联】商户渠道配置参数{}", mchChan);
        if(null == mchChan){
            return BaseResponse.error("商户配置信息不存在，请联系支付系统管理人员");
        }
        //商户参数信息
        UnionPayVo payParam = JSONObject.toJavaObject(JSONObject.parseObject(mchChan.getParam()), UnionPayVo.class);
        // The refund is made against the bill's tradeNo, the field queryOrder fills from the
        // channel's queryId, with the trade type mapped through UnionPayClient.getPayType; a null
        // refundAmount throws a NullPointerException at toString.
        Map<String, String> rspData = UnionPayClient.refund(refundNo, UnionPayClient.getPayType(payBill.getTradeType()),
                requestRefundOrderVo.getRefundAmount().toString(), payBill.getTradeNo(), payParam);

        if (!rspData.isEmpty()) {
            if (AcpService.validate(rspData, DemoBase.encoding)) {
                LogUtil.writeLog("验证签名成功");
                String respCode = rspData.get("respCode");
                // 00 means the channel accepted the refund; the final result arrives later, so the
                // bill is only moved to REFUNDING here.
                if ("00".equals(respCode)) {
                    //交易已受理，等待接收后台通知更新订单状态,也可以主动发起 查询交易确定交易状态。
                    paymentRecordsService.saveByBill(payBill.getDealTradeNo(), payBill.getServiceCode(), RecordsEnum.REFUND);
                    //处理退款订单，记录退款交易记录到payments信息调用渠道退款结果，更新订单状态：退款中
                    PayBill refundBill = payBill;
                    // refundBill is the same object as payBill, so the setters below change the
                    // loaded bill itself.
                    log.info("记录退款账单{}", refundBill.toString());
                    refundBill.setOutRefundNo(refundNo);
                    refundBill.setStatus(OrderStatusEnum.REFUNDING.getValue());
                    // Only the amount of this request is stored, replacing any refundAmount
                    // already on the bill.
                    refundBill.setRefundAmount(requestRefundOrderVo.getRefundAmount());
                    refundBill.setRefundNotifyUrl(requestRefundOrderVo.getRefundNotifyUrl());
                    // The bill is updated only on acceptance; the 03, 04 and 05 codes and all
                    // other codes leave it as it was.
                    payBillService.update(refundBill);
                    return BaseResponse.success("申请退款成功");
                } else if ("03".equals(respCode) ||
                        "04".equals(respCode) ||
                        "05".equals(respCode)) {
                    //后续需发起查询交易确定交易状态
                    return BaseResponse.error("后续需发起交易状态查询交易确定交易状态");
                } else {
                    //其他应答码为失败请排查原因
                    return BaseResponse.error("其他应答码为失败请排查原因");
                }
            } else {
                // A reply failing its signature check changes nothing and returns an error.
                LogUtil.writeErrorLog("验证签名失败");
                return BaseResponse.error("验证签名失败");
            }
        } else {
            //未返回正确的http状态
            LogUtil.writeErrorLog("未获取到返回报文或返回http状态码非200");
            // An empty reply from the channel leaves the bill and payment records untouched.
            return BaseResponse.error("申请退款失败");
        }
    }

    @Override
    public ResponseQueryRefundOrderVo queryRefundOrder(RequestQueryRefundOrderVo requestQueryRefundOrderVo, PayBill payBill) {
        return null;
    }

    @Override
    public ResponseCloseOrderVo closeOrder(PayBill payBill) {
        return null;
    }

    @Override
    public BaseResponse downLoadBill(RequestDownloadVo requestDownloadVo) {
        return null;
    }

    @Override
    public ResponseQueryOrderVo offlineQueryOrder(RequestOfflineOederQueryVO reqVo) {
        return null;
    }


    /**
     * 银联 扫码预支付
     * @param qrCodeCreateOrderVo
     * @return
     * @throws IOException
     */
    @Override
    public BaseResponse<String> qrCode(RequestQrCodeCreateOrderVo qrCodeCreateOrderVo) throws IOException {
        String redisKey="";
        // Built the same way as in createOrder: outTradeNo, an underscore, then payType.
        redisKey = qrCodeCreateOrderVo.getOutTradeNo()+"_"+qrCodeCreateOrderVo.getPayType();
        //校验支付金额，0的校验
        if (BigDecimal.ZERO.compareTo(qrCodeCreateOrderVo.getTotalAmount()) >= 0) {
            // Amounts of zero or below are rejected: totalAmount 0.00 compares as 0 and -1 as 1,
            // both failing, while 0.01 gives -1 and passes. A null totalAmount throws a
            // NullPointerException inside compareTo.
            return BaseResponse.error("订单金额异常");
        }
        // 1. 根据外部订单号查询交易记录
        PayBill payBillExist = payBillService.getByOutTradeNo(qrCodeCreateOrderVo.getOutTradeNo());
        // 2. 存在，判断订单状态
        if(null != payBillExist && OrderStatusEnum.PAID.getValue().equals(payBillExist.getStatus())){
            //订单已支付，返回支付成功信息
            return BaseResponse.error("已支付成功，请勿重复支付");
        }
        // A new dealTradeNo is drawn on every call, so an unpaid existing bill is not reused: a
        // fresh bill is built and saved under this id.
        String orderViewId = UniqueKeyGenerator.generateViewId();

        RequestCreateOrderVo createOrderVo = new RequestCreateOrderVo();
        // Spring's BeanUtils.copyProperties copies the properties the two types share by name, so
        // getByCreateOrder can build the bill from the QR request as from a normal create-order
        // request.
        BeanUtils.copyProperties(qrCodeCreateOrderVo, createOrderVo);

        PayBill payBill = payBillService.getByCreateOrder(createOrderVo);

        String tradeType = payBill.getTradeType();
        MchChan mchChan = mchChanService.getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(),payBill.getTradeChannel(),tradeType);
        // A missing configuration returns before anything is saved or sent.
        if (null == mchChan){
            // 商户渠道配置信息不存在,请联系支付系统管理人员
            return BaseResponse.error("商户配置信息不存在，请联系支付系统管理人员检查配置");
        }else {
            log.info("下单商户渠道配置信息：{}", mchChan.toString());
            //商户参数信息
            UnionPayVo payParam = JSONObject.toJavaObject(JSONObject.parseObject(mchChan.getParam()), UnionPayVo.class);
            log.info("记录账单内容：{}",payBill.toString());
            //使用最新生存的dealtradeno
            payBill.setDealTradeNo(orderViewId);
            // payTime is set and saved before the channel call so the time sent matches what
            // queryOrder later formats as txnTime.
            payBill.setPayTime(new Date());
            // No DID_NOT_PAY payment record is written here, unlike createOrder.
            payBillService.save(payBill);
            // Not wrapped in a try: an exception from the channel call reaches the caller after
            // the bill is saved, and nothing is queued. The amount sent is actuallyAmount, while
            // the check above tested totalAmount.
            String url = UnionPayClient.qrCode(orderViewId, qrCodeCreateOrderVo.getActuallyAmount().toString(),payBill.getPayTime(),payParam);
            //获取返回的二维码url
            //将订单信息推送至超时延迟队列
            OrderRabbitInfo orderRabbitInfo=new OrderRabbitInfo();
            orderRabbitInfo.setRedisKey(redisKey);
            orderRabbitInfo.setOutTradeNo(qrCodeCreateOrderVo.getOutTradeNo());
            orderRabbitInfo.setTradeChannl(qrCodeCreateOrderVo.getPayChannel());
            // Queued only once the channel has returned the QR code url.
            rabbitProduct.pushOrderOverTimeDelay(orderRabbitInfo);
            return BaseResponse.success(url);
        }
    }

    @Override
    public BaseResponse<String> createPolymericOrder(HttpServletRequest request, PayBill payBill, RequestCreateOrderVo requestCreateOrderVo) {
        return null;
    }

    /**
     * 银联 被回扫方式预支付
     * @param orderVo
     * @return
     * @throws IOException
     */
    @Override
    public BaseResponse<String> qrIsSwept(RequestQrIsSweptCreateOrderVo orderVo) throws IOException {
        String redisKey="";
        // Built like the key in createOrder and qrCode, from outTradeNo and payType.
        redisKey = orderVo.getOutTradeNo()+"_"+orderVo.getPayType();
        //校验支付金额，0的校验
        if (BigDecimal.ZERO.compareTo(orderVo.getTotalAmount()) >= 0) {
            // Same rule as in qrCode: totalAmount must be above zero.
            return BaseResponse.error("订单金额异常");
        }
        // 1. 根据外部订单号查询交易记录
        PayBill payBillExist = payBillService.getByOutTradeNo(orderVo.getOutTradeNo());
        // 2. 存在，判断订单状态
        if(null != payBillExist && OrderStatusEnum.PAID.getValue().equals(payBillExist.getStatus())){
            //订单已支付，返回支付成功信息
            return BaseResponse.error("已支付成功，请勿重复支付");
        }
        // Fresh for every call, so a retry of an unpaid order creates and saves another bill.
        String orderViewId = UniqueKeyGenerator.generateViewId();

        RequestCreateOrderVo createOrderVo = new RequestCreateOrderVo();
        // Copies the shared properties so getByCreateOrder builds the bill as it does for other
        // orders.
        BeanUtils.copyProperties(orderVo, createOrderVo);

        PayBill payBill = payBillService.getByCreateOrder(createOrderVo);

        String tradeType = payBill.getTradeType();
        MchChan mchChan = mchChanService.getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(),payBill.getTradeChannel(),tradeType);
        if (null == mchChan){
            // 商户渠道配置信息不存在,请联系支付系统管理人员
            return BaseResponse.error("商户配置信息不存在，请联系支付系统管理人员检查配置");
        }else {
            log.info("下单商户渠道配置信息：{}", mchChan.toString());
            //商户参数信息
            UnionPayVo payParam = JSONObject.toJavaObject(JSONObject.parseObject(mchChan.getParam()), UnionPayVo.class);
            log.info("记录账单内容：{}",payBill.toString());
            //使用最新生存的dealtradeno
            payBill.setDealTradeNo(orderViewId);
            payBill.setPayTime(new Date());
            // Saved with its new dealTradeNo and payTime before the channel is called, so the
            // order can be queried even if that call fails.
            payBillService.save(payBill);
            // Differs from qrCode by passing the request's qrNo along with the id, actuallyAmount
            // and payTime; an exception here also reaches the caller with the bill already saved.
            String url = UnionPayClient.qrIsSwept(orderViewId, orderVo.getActuallyAmount().toString(),orderVo.getQrNo(),payBill.getPayTime(),payParam);
            //获取返回的二维码url
            //将订单信息推送至超时延迟队列
            OrderRabbitInfo orderRabbitInfo=new OrderRabbitInfo();
            orderRabbitInfo.setRedisKey(redisKey);
            orderRabbitInfo.setOutTradeNo(orderVo.getOutTradeNo());
            orderRabbitInfo.setTradeChannl(orderVo.getPayChannel());
            // Pushed only after the channel call returns, with the same key, outTradeNo and
            // payChannel fields as the other order methods.
            rabbitProduct.pushOrderOverTimeDelay(orderRabbitInfo);
            return BaseResponse.success(url);
        }
    }

    @Override
    public ResponseReverseOrderVo reverseOrderVo(PayBill payBill) {
        return null;
    }
}
