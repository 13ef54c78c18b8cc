/*
 * Implements the WeChat channel of TradeService: creating prepay and payment-code orders,
 * querying, closing, reversing and refunding orders, querying refunds and downloading statements.
 * Each operation first resolves a merchant channel configuration, either a MchChan row whose param
 * JSON becomes WxPayParam or a WxPayParam from a lookup service. It then writes app id, merchant
 * id, key and optional sub ids onto the WxPayService from wxPayConfiguration, calls the WxJava
 * library and maps the answer onto this program's response objects. Order creation saves a PayBill
 * and a payment record before calling WeChat, queues a delayed close message through rabbitProduct
 * and deletes a Redis key on failure paths. A successful payment-code charge is completed
 * asynchronously by paidProcessed, which marks the bill paid and notifies the business service.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.api.response.AlipayTradePayResponse;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.model.PayApply;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestDownloadVo;
import com.tormeria.aggregation.payment.common.vo.RequestOfflineOederQueryVO;
import com.tormeria.aggregation.payment.common.vo.RequestQrCodeCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestQrIsSweptCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestQueryRefundOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestRefundOrderVo;
import com.tormeria.aggregation.payment.common.vo.ResponseCloseOrderVo;
import com.tormeria.aggregation.payment.common.vo.ResponseNotifyRestVo;
import com.tormeria.aggregation.payment.common.vo.ResponseQueryOrderVo;
import com.tormeria.aggregation.payment.common.vo.ResponseQueryRefundOrderVo;
import com.tormeria.aggregation.payment.common.vo.ResponseReverseOrderVo;
import com.tormeria.aggregation.payment.server.Factory.PayFactory;
import com.tormeria.aggregation.payment.server.bo.PayCreateOrderBO;
import com.tormeria.aggregation.payment.server.enums.OrderStatusEnum;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.tormeria.aggregation.payment.server.enums.RecordsEnum;
import com.tormeria.aggregation.payment.server.enums.WechatTradeTypeEnum;
import com.tormeria.aggregation.payment.server.rabbitmq.OrderRabbitInfo;
import com.tormeria.aggregation.payment.server.rabbitmq.SynchroNotifyRabbit;
import com.tormeria.aggregation.payment.server.service.BaseService;
import com.tormeria.aggregation.payment.server.service.NotifyService;
import com.tormeria.aggregation.payment.server.service.TradeService;
import com.tormeria.aggregation.payment.server.utils.DateUtils;
import com.tormeria.aggregation.payment.server.utils.DeduplicationUtil;
import com.tormeria.aggregation.payment.server.utils.SignUtil;
import com.tormeria.aggregation.payment.server.utils.UniqueKeyGenerator;
import com.tormeria.aggregation.payment.server.utils.WechatPayUtil;
import com.tormeria.aggregation.payment.server.wxpay.WxPay;
import com.tormeria.aggregation.payment.server.wxpay.wxbo.WxPayMicropayRequestBO;
import com.github.binarywang.wxpay.bean.result.WxPayMicropayResult;
import com.tormeria.framework.response.BaseResponse;
import com.github.binarywang.wxpay.bean.order.WxPayAppOrderResult;
import com.github.binarywang.wxpay.bean.order.WxPayMpOrderResult;
import com.github.binarywang.wxpay.bean.order.WxPayMwebOrderResult;
import com.github.binarywang.wxpay.bean.order.WxPayNativeOrderResult;
import com.github.binarywang.wxpay.bean.request.BaseWxPayRequest;
import com.github.binarywang.wxpay.bean.request.WxPayDownloadBillRequest;
import com.github.binarywang.wxpay.bean.request.WxPayOrderCloseRequest;
import com.github.binarywang.wxpay.bean.request.WxPayOrderQueryRequest;
import com.github.binarywang.wxpay.bean.request.WxPayOrderReverseRequest;
import com.github.binarywang.wxpay.bean.request.WxPayRefundQueryRequest;
import com.github.binarywang.wxpay.bean.request.WxPayRefundRequest;
import com.github.binarywang.wxpay.bean.request.WxPayUnifiedOrderRequest;
import com.github.binarywang.wxpay.bean.result.BaseWxPayResult;
import com.github.binarywang.wxpay.bean.result.WxPayBillResult;
import com.github.binarywang.wxpay.bean.result.WxPayOrderCloseResult;
import com.github.binarywang.wxpay.bean.result.WxPayOrderQueryResult;
import com.github.binarywang.wxpay.bean.result.WxPayOrderReverseResult;
import com.github.binarywang.wxpay.bean.result.WxPayRefundQueryResult;
import com.github.binarywang.wxpay.bean.result.WxPayRefundResult;
import com.github.binarywang.wxpay.exception.WxPayException;
import com.github.binarywang.wxpay.service.WxPayService;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean for the WeChat channel; payBillService, mchChanService, rabbitProduct,
 * redisTemplateService and the other services it calls come from BaseService, and InitializingBean
 * supplies the registration hook below.
 */
@Service
public class WechatPayServiceImpl extends BaseService implements TradeService, InitializingBean {

    private static final Logger log = LoggerFactory.getLogger(WechatPayServiceImpl.class);

    /**
     * Used only by paidProcessed, to send the "pay" notification after a payment-code charge
     * succeeds.
     */
    @Autowired
    private NotifyService notifyService;

    /**
     * Registers this bean with PayFactory under PayChanEnum.WECHAT's display value; because this
     * runs after dependency injection, the registered instance already has all its services wired.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        PayFactory.register(PayChanEnum.WECHAT.getDisplay(),this);
    }

    /**
     * Creates a WeChat order for createOrderVo. It validates the amount and any existing bill with
     * the same outTradeNo, then takes one of two paths. If that bill has the same channel and pay
     * type, the prepay is re-sent under the bill's existing dealTradeNo and nothing is saved.
     * Otherwise a new bill with a fresh dealTradeNo and an unpaid payment record is saved before
     * WeChat is called. Both paths end in startWechatPay, and failures from the configuration
     * lookup onward delete the Redis key.
     */
    @Override
    public BaseResponse<String> createOrder(HttpServletRequest request, RequestCreateOrderVo createOrderVo) {
        log.info("微信统一下单请求参数:" + JSONObject.toJSONString(createOrderVo));
        // The key is outTradeNo joined to payType with an underscore, so order A1 with pay type P
        // gives A1_P; the new-bill path rebuilds it from the mapped trade type.
        String redisKey = createOrderVo.getOutTradeNo() + "_" + createOrderVo.getPayType();
        log.info("【微信】业务下单订单rediskey:{}", redisKey);
        // compareTo returns 1 when zero is larger and 0 when equal, so a total of 0.00 or any
        // negative amount is rejected while 0.01 passes. No Redis key has been touched yet, so
        // nothing is deleted on this return.
        if (BigDecimal.ZERO.compareTo(createOrderVo.getTotalAmount()) >= 0) {
            return BaseResponse.error("订单金额异常");
        }

        //重复下单验证
        PayBill payBillExist = payBillService.getByOutTradeNo(createOrderVo.getOutTradeNo());
        // A bill already marked PAID ends the call; a bill in any other status is checked field by
        // field below.
        if (null != payBillExist && OrderStatusEnum.PAID.getValue().equals(payBillExist.getStatus())) {
            return BaseResponse.error("已支付成功，请勿重复支付");
        }
        // flag2 and flag3 stay false when no bill exists, which sends a first-time order down the
        // new-bill path.
        boolean flag2 = false;
        boolean flag3 = false;
        // For an existing bill, amount, service code, product info and merchant code must all
        // match or the call is rejected. Channel and pay type are only recorded in flag2 and
        // flag3, so a mismatch there does not reject; the request falls through to the new-bill
        // path instead.
        if (null != payBillExist) {
            // BigDecimal.compareTo ignores scale, so an actual amount of 10.0 matches a stored
            // deal amount of 10.00, where equals would not. The request's actuallyAmount, not its
            // totalAmount, is what is compared with the bill's dealAmount.
            int result = createOrderVo.getActuallyAmount().compareTo(payBillExist.getDealAmount());
            boolean flag = result == 0;  //返回的值相等，说明订单金额一致
            if (!flag) {
                return BaseResponse.error("下单失败：订单号重复或金额不一致");
            }
            boolean flag1 = createOrderVo.getServiceCode().equals(payBillExist.getServiceCode());
            if (!flag1) {
                return BaseResponse.error("下单失败：订单号重复或业务编码错误");
            }
            flag2 = createOrderVo.getPayChannel().equals(payBillExist.getTradeChannel());
            flag3 = createOrderVo.getPayType().equals(payBillExist.getTradeType());
            boolean flag4 = createOrderVo.getProductInfo().equals(payBillExist.getGoodsInfo());
            if (!flag4) {
                return BaseResponse.error("下单失败：订单号重复或商品信息错误");
            }
            boolean flag5 = createOrderVo.getMchCode().equals(payBillExist.getMchCode());
            if (!flag5) {
                return BaseResponse.error("下单失败：订单号重复或商户code错误");
            }
        }

        //已有相同渠道和类型的账单，沿用原交易号重新预支付
        if (flag2 && flag3) {
            log.info("订单数据:" + JSONObject.toJSONString(payBillExist));
            // Bills of type NATIVE or MICROPAY read their channel configuration under the JSPAI
            // trade type, so a reused NATIVE bill loads the JSPAI row for its merchant and
            // channel; the bill itself is not changed on this path.
            String tradeType = payBillExist.getTradeType();
            if (tradeType.equals(WechatTradeTypeEnum.NATIVE.getDisplay())
                    || tradeType.equals(WechatTradeTypeEnum.MICROPAY.getDisplay())) {
                tradeType = WechatTradeTypeEnum.JSPAI.getDisplay();
            }
            MchChan mchChan = mchChanService
                    .getMchChanByApplyAndChanCodeAndType(payBillExist.getMchCode(), payBillExist.getTradeChannel(), tradeType);
            log.info("【微信】下单商户渠道配置信息：{}", mchChan);
            // Without a configuration row nothing can be signed, so the Redis key is deleted and
            // the caller gets an error.
            if (null == mchChan) {
                redisTemplateService.del(redisKey);
                return BaseResponse.error("商户配置信息不存在，请联系支付系统管理人员检查配置");
            }
            // The channel row's param column holds JSON that fastjson maps onto WxPayParam, which
            // supplies the app id, key, key path and sub ids used below.
            WxPayParam wxPayParam = JSONObject.toJavaObject(
                    JSONObject.parseObject(mchChan.getParam()), WxPayParam.class);
            // The prepay request is built with the bill's existing dealTradeNo rather than a new
            // one, so WeChat is given the same merchant order number as the earlier attempt.
            try {
                //构建微信预支付参数
                PayCreateOrderBO createOrderBO = new PayCreateOrderBO(createOrderVo, wxPayParam, WechatPayUtil.getRealIp(request), payBillExist.getDealTradeNo());
                // The config of the service returned by wxService is overwritten field by field;
                // here the merchant id comes from the channel row's merchantsMark, while query,
                // close, refund and reverse take wxPayParam's mchAccount instead.
                WxPayService wxPayService = wxPayConfiguration.wxService(wxPayParam);
                log.info("create order wxPayService ="+wxPayService);
                wxPayService.getConfig().setMchId(mchChan.getMerchantsMark());
                wxPayService.getConfig().setMchKey(wxPayParam.getMchPublicKey());
                wxPayService.getConfig().setTradeType(createOrderVo.getPayType());
                wxPayService.getConfig().setAppId(wxPayParam.getAppId());
                // Missing or blank sub-merchant and sub-app ids are written as null rather than
                // left untouched, so the config carries a sub id only when this parameter set has
                // one; startWechatPay reads the sub app id to decide where the payer id goes.
                if ((null != wxPayParam.getSubMchId()  &&  !"".equals(wxPayParam.getSubMchId().trim()))) {
                    wxPayService.getConfig().setSubMchId(wxPayParam.getSubMchId());
                }else {
                    wxPayService.getConfig().setSubMchId(null);
                }
                if ((null != wxPayParam.getSubAppId()  &&  !"".equals(wxPayParam.getSubAppId().trim()))) {
                    wxPayService.getConfig().setSubAppId(wxPayParam.getSubAppId());
                }else{
                    wxPayService.getConfig().setSubAppId(null);
                }
                // startWechatPay deletes the Redis key itself on the failures it handles;
                // exceptions it throws land in the catch below.
                return this.startWechatPay(wxPayService, createOrderVo, redisKey, createOrderBO);
            } catch (Exception e) {
                log.error("【微信】预支付失败！订单号：{},异常原因:{},异常信息：{}", payBillExist.getDealTradeNo(), e.getMessage(), e);
                // Only the Redis key is released here; the existing bill is not modified.
                redisTemplateService.del(redisKey);
                return BaseResponse.error("预支付失败" +e.getMessage());
            }
        }

        //预支付
        String orderViewId = "zz".concat(UniqueKeyGenerator.generateViewId());
        // 保存交易账单
        PayBill payBill = payBillService.getByCreateOrder(createOrderVo);
        // New-bill path: orderViewId is "zz" followed by a generated view id and becomes the
        // bill's dealTradeNo. getByCreateOrder builds the bill from the request. Unlike the reuse
        // path, only NATIVE is mapped to JSPAI here, and the mapped type is also stored on the
        // bill.
        String tradeType = payBill.getTradeType();
        if (tradeType.equals(WechatTradeTypeEnum.NATIVE.getDisplay())) {
            tradeType = WechatTradeTypeEnum.JSPAI.getDisplay();
        }
        log.info(payBill.getMchCode() +"  "+payBill.getTradeChannel()+"  "+ tradeType);
        MchChan mchChan = mchChanService
                .getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(), payBill.getTradeChannel(), tradeType);
        // The bill has not been saved yet, so a missing configuration leaves no database row; only
        // the Redis key is removed.
        if (null == mchChan) {
            redisTemplateService.del(redisKey);
            return BaseResponse.error("商户配置信息不存在，请联系支付系统管理人员检查配置");
        }
        log.info("【微信】下单商户渠道配置信息：{}", mchChan.toString());
        WxPayParam wxPayParam = JSONObject.toJavaObject(
                JSONObject.parseObject(mchChan.getParam()), WxPayParam.class);
        log.info("【微信】记录账单内容：{}", payBill.toString());
        // dealTradeNo and the mapped trade type are set before the save, so the stored row already
        // holds the number sent to WeChat and, for a NATIVE request, the JSPAI type.
        payBill.setDealTradeNo(orderViewId);
        payBill.setTradeType(tradeType);
        // The key is rebuilt with the mapped trade type, so for a NATIVE order A1 it becomes A1_
        // followed by the JSPAI display value instead of the NATIVE one. This rebuilt key is the
        // one deleted on later failures and carried in the delayed close message.
        redisKey = createOrderVo.getOutTradeNo() + "_" + tradeType;
        // The bill and a DID_NOT_PAY record are written before WeChat is called, so a failed
        // prepay still leaves an unpaid bill under this dealTradeNo.
        payBillService.save(payBill);
        //记录支付明细
        paymentRecordsService.saveByBill(orderViewId,createOrderVo.getServiceCode(), RecordsEnum.DID_NOT_PAY);
        try {
            //构建微信预支付参数
            PayCreateOrderBO createOrderBO = new PayCreateOrderBO(createOrderVo, wxPayParam, WechatPayUtil.getRealIp(request), orderViewId);
            WxPayService wxPayService = wxPayConfiguration.wxService(wxPayParam);
            log.info("create order wxPayService ="+wxPayService);
            wxPayService.getConfig().setMchId(mchChan.getMerchantsMark());
            wxPayService.getConfig().setMchKey(wxPayParam.getMchPublicKey());
            // The config trade type is the requested payType, not the mapped one, so a NATIVE
            // request still prepays as NATIVE although its bill and configuration lookup use
            // JSPAI.
            wxPayService.getConfig().setTradeType(createOrderVo.getPayType());
            wxPayService.getConfig().setAppId(wxPayParam.getAppId());
            if ((null != wxPayParam.getSubMchId()  &&  !"".equals(wxPayParam.getSubMchId().trim()))) {
                wxPayService.getConfig().setSubMchId(wxPayParam.getSubMchId());
            }else {
                wxPayService.getConfig().setSubMchId(null);
            }
            if ((null != wxPayParam.getSubAppId()  &&  !"".equals(wxPayParam.getSubAppId().trim()))) {
                wxPayService.getConfig().setSubAppId(wxPayParam.getSubAppId());
            }else{
                wxPayService.getConfig().setSubAppId(null);
            }
            return this.startWechatPay(wxPayService, createOrderVo, redisKey, createOrderBO);
        } catch (Exception e) {
            log.error("【微信】预支付失败！订单号：{},异常原因:{},异常信息：{}", orderViewId, e.getMessage(), e);
            // On any exception the saved bill and DID_NOT_PAY record remain; only the Redis key is
            // deleted.
            redisTemplateService.del(redisKey);
            return BaseResponse.error("预支付失败" +e.getMessage());
        }
    }

    /**
     * Sends the prepared order to WeChat according to payType and returns the JSON for the client.
     * Each supported type has its own if-block that casts the createOrder result to the matching
     * WxJava result class and serialises it into result. MICROPAY instead charges a payment code
     * through WxPay and always returns from its block. For every other type a delayed close
     * message is queued; an empty result is then turned into an error, and a non-empty one gets
     * outTradeNo and dealTradeNo added.
     */
    private BaseResponse<String> startWechatPay(WxPayService wxPayService, RequestCreateOrderVo createOrderVo, String redisKey, PayCreateOrderBO createOrderBO) throws WxPayException {
        String result = null;
        WxPayUnifiedOrderRequest orderRequest = createOrderBO.getWxPayUnifiedOrderRequest();
        log.info("【微信】预支付请求参数：{}", orderRequest.toString());
        // For JSPAI with a sub app id configured, the user sign is sent as sub_openid and openid
        // is cleared; without a sub app id the request keeps the openid PayCreateOrderBO put
        // there.
        if (createOrderVo.getPayType().equals(WechatTradeTypeEnum.JSPAI.getDisplay())) {
            if (StringUtils.isNotBlank(wxPayService.getConfig().getSubAppId())) {
                orderRequest.setSubOpenid(createOrderVo.getUserSign());
                orderRequest.setOpenid(null);
            }
            WxPayMpOrderResult wxPayMpOrderResult = (WxPayMpOrderResult) wxPayService.createOrder(orderRequest);
            log.info("【微信】预支付返回参数：{}", wxPayMpOrderResult.toString());
            String sign = wxPayMpOrderResult.getPaySign();
            log.info("【微信】预支付返回参数签名是:{}", sign);
            result = JSON.toJSONString(wxPayMpOrderResult);
        }
        // The literal pay type JSGZHAPI is sent to WeChat with trade type JSAPI and handled like
        // the JSPAI block, but without the sub_openid swap.
        if(createOrderVo.getPayType().equals("JSGZHAPI")){
            orderRequest.setTradeType("JSAPI");
            WxPayMpOrderResult wxPayMpOrderResult = (WxPayMpOrderResult) wxPayService.createOrder(orderRequest);
            log.info("【微信】预支付返回参数：{}", wxPayMpOrderResult.toString());
            String sign = wxPayMpOrderResult.getPaySign();
            log.info("【微信】预支付返回参数签名是:{}", sign);
            result = JSON.toJSONString(wxPayMpOrderResult);
        }
        // APP orders return WxPayAppOrderResult; its sign is only logged, and the whole object is
        // serialised for the caller.
        if (createOrderVo.getPayType().equals(WechatTradeTypeEnum.APP.getDisplay())) {
            WxPayAppOrderResult wxPayMpOrderResult = (WxPayAppOrderResult) wxPayService.createOrder(orderRequest);
            log.info("【微信】预支付返回参数：{}", wxPayMpOrderResult.toString());
            String sign = (wxPayMpOrderResult.getSign());
            log.info("【微信】预支付返回参数签名是:{}", sign);
            result = JSON.toJSONString(wxPayMpOrderResult);
        }
        // NATIVE and MWEB requests copy the request's own out_trade_no into product_id before the
        // call.
        if (createOrderVo.getPayType().equals(WechatTradeTypeEnum.NATIVE.getDisplay())) {
            orderRequest.setProductId(orderRequest.getOutTradeNo());
            log.info("【微信】预支付请求参数：{}", orderRequest.toString());
            WxPayNativeOrderResult wxPayNativeOrderResult = (WxPayNativeOrderResult) wxPayService.createOrder(orderRequest);
            log.info("【微信】预支付返回参数：{}", wxPayNativeOrderResult.toString());
            result = JSON.toJSONString(wxPayNativeOrderResult);
        }
        if (createOrderVo.getPayType().equals(WechatTradeTypeEnum.MWEB.getDisplay())) {
            orderRequest.setProductId(orderRequest.getOutTradeNo());
            log.info("【微信】预支付请求参数：{}", orderRequest.toString());
            WxPayMwebOrderResult wxPayMwebOrderResult = (WxPayMwebOrderResult) wxPayService.createOrder(orderRequest);
            log.info("【微信】预支付返回参数：{}", wxPayMwebOrderResult.toString());
            result = JSON.toJSONString(wxPayMwebOrderResult);
        }
        // Payment-code charges skip the unified order: WxPay.microPay sends the request from
        // getWxPayMicropayRequest, and its outcome decides the response at once, so this block
        // never reaches the delayed close below.
        if (createOrderVo.getPayType().equals(WechatTradeTypeEnum.MICROPAY.getDisplay())) {
            WxPayMicropayRequestBO micropayRequest = createOrderBO.getWxPayMicropayRequest();
            WxPay wxPay = new WxPay();
            if (createOrderVo.getPayType().equals(WechatTradeTypeEnum.MICROPAY.getDisplay())) {
                //付款码请求
                try {
                    log.info("【微信】付款码支付请求参数：{}", orderRequest.toString());
                    WxPayMicropayResult micropayResultBO = wxPay.microPay(micropayRequest);
                    log.info("【微信】付款码支付返回参数：{}", JSON.toJSONString(micropayResultBO));
                    String returnCode = micropayResultBO.getReturnCode();
                    String resultCode = micropayResultBO.getResultCode();
                    String tradeType = micropayResultBO.getTradeType();
                    String dealTradeNo = micropayRequest.getOutTradeNo();
                    result = JSON.toJSONString(micropayResultBO);
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    jsonObject.put("outTradeNo", createOrderVo.getOutTradeNo());
                    jsonObject.put("dealTradeNo", createOrderBO.getDealTradeNo());
                    // A charge counts as paid only when return_code and result_code are both
                    // SUCCESS and trade_type is MICROPAY. paidProcessed then runs on
                    // CompletableFuture's default pool, so the caller receives the transaction id
                    // without waiting for the bill update and notification.
                    if ("SUCCESS".equals(resultCode) && "SUCCESS".equals(returnCode) && "MICROPAY".equals(tradeType)) {
                        log.info("microPay success,outTradeNo:{}", dealTradeNo);
                        // The returned future is not kept, so an exception inside paidProcessed
                        // does not reach this response.
                        CompletableFuture.runAsync(()->paidProcessed(dealTradeNo,micropayResultBO));
                        jsonObject.put("tradeNo", micropayResultBO.getTransactionId());
                        jsonObject.put("serviceCode",createOrderVo.getServiceCode());
                        jsonObject.put("mchCode",createOrderVo.getMchCode());
                        return BaseResponse.success(jsonObject.toJSONString());
                    } else {
                        // Any other outcome is pushed to the synchronous-notify queue with the
                        // WeChat result, an empty AlipayTradePayResponse, the current time, the
                        // channel, the Redis key and both order numbers; the caller gets code "2"
                        // with the in-progress message.
                        SynchroNotifyRabbit synchroNotifyRabbit = new SynchroNotifyRabbit(micropayResultBO, new AlipayTradePayResponse(), new Date(), PayChanEnum.WECHAT.getDisplay(), redisKey, createOrderVo.getOutTradeNo(), dealTradeNo);
                        rabbitProduct.synchroNotifyOrderPush(synchroNotifyRabbit);
                        return new BaseResponse<String>("2", "支付中", jsonObject.toJSONString());
                    }
                }catch (Exception e){
                    log.error("【微信】付款码支付进入异常处理状态,订单号：{},异常原因:{}", createOrderBO.getDealTradeNo(), e.getMessage(), e);
                    // A failure of the charge call itself deletes the Redis key and returns an
                    // error; no queue message is sent in this case.
                    redisTemplateService.del(redisKey);
                    return BaseResponse.error("付款码支付失败" + e.getMessage());
                }
            }
        }

        //延迟关单
        OrderRabbitInfo orderRabbitInfo = new OrderRabbitInfo();
        // Every prepay that is not a payment-code charge reaches this point, and the close message
        // is pushed before result is checked, so it is queued even when no block matched the pay
        // type.
        orderRabbitInfo.setRedisKey(redisKey);
        orderRabbitInfo.setOutTradeNo(createOrderVo.getOutTradeNo());
        orderRabbitInfo.setTradeChannl(createOrderVo.getPayChannel());
        rabbitProduct.pushOrderOverTimeDelay(orderRabbitInfo);
        // result is still null when payType matched none of the blocks above, which yields the
        // unknown-channel error.
        if (StringUtils.isEmpty(result)) {
            //业务处理失败
            redisTemplateService.del(redisKey);
            return BaseResponse.error("支付渠道未知");
        }
        // The serialised WeChat result is parsed again so outTradeNo, the business order number,
        // and dealTradeNo, the number WeChat knows, can sit beside WeChat's own fields.
        JSONObject jsonObject = JSONObject.parseObject(result);
        jsonObject.put("outTradeNo", createOrderVo.getOutTradeNo());
        jsonObject.put("dealTradeNo", createOrderBO.getDealTradeNo());
        return BaseResponse.success(jsonObject.toJSONString());
    }

    /**
     * Completes a successful payment-code charge in a fixed order. It loads the bill by
     * dealTradeNo, marks it PAID with WeChat's transaction id and end time, and records
     * HAVE_TO_PAY. It then builds and signs a ResponseNotifyRestVo, records IN_THE_CALLBACK, and
     * only then notifies, so the bill is already PAID when the business service is called back.
     */
    private void paidProcessed(String dealTradeNo, WxPayMicropayResult micropayResultBO) {
        PayBill payBill = payBillService.getByDealTradeNo(dealTradeNo);
        String transactionId = micropayResultBO.getTransactionId();
        payBill.setTradeNo(transactionId);
        payBill.setStatus(OrderStatusEnum.PAID.getValue());
        // time_end is parsed with the compact yyyyMMddHHmmss pattern, digits with no separators,
        // and the same Date is stored on the bill and sent in the notification.
        Date payTime = DateUtils.stringToDate("yyyyMMddHHmmss",micropayResultBO.getTimeEnd());
        payBill.setPayTime(payTime);
        log.info("wechat microPay订单已支付，修改订单状态，保存订单记录{}", payBill.toString());
        payBillService.update(payBill);

        //付款记录
        paymentRecordsService.saveByBill(payBill.getDealTradeNo(),payBill.getServiceCode(), RecordsEnum.HAVE_TO_PAY);

        log.info("wechat microPay构建ResponseNotifyRestVo，准备回调业务服务完成支付流程-----------");
        ResponseNotifyRestVo responseNotifyRestVo = new ResponseNotifyRestVo();
        responseNotifyRestVo.setTradeNo(transactionId);
        responseNotifyRestVo.setReturnCode(micropayResultBO.getReturnCode());
        responseNotifyRestVo.setReturnMsg(micropayResultBO.getReturnMsg());
        responseNotifyRestVo.setResultCode(micropayResultBO.getResultCode());
        // err_code is always null here, and err_code_des carries return_msg.
        responseNotifyRestVo.setErrCode(null);
        responseNotifyRestVo.setErrCodeDes(micropayResultBO.getReturnMsg());
        responseNotifyRestVo.setPayChannel(payBill.getTradeChannel());
        responseNotifyRestVo.setServiceCode(payBill.getServiceCode());
        responseNotifyRestVo.setOutTradeNo(payBill.getOutTradeNo());
        responseNotifyRestVo.setDealTradeNo(payBill.getDealTradeNo());
        responseNotifyRestVo.setTotalAmount(payBill.getDealAmount());
        responseNotifyRestVo.setPayTime(payTime);
        responseNotifyRestVo.setMchCode(payBill.getMchCode());
        // The applyId and the signing key both come from the PayApply found by the bill's merchant
        // code.
        PayApply payApply = payApplyService.getByApplyCode(payBill.getMchCode());
        responseNotifyRestVo.setApplyId(payApply.getApplyId());
        // The signature covers the fields SignUtil.getKeyAndValue reads at this moment and uses
        // the application's applyKey; sign is set last, so a field assigned after this point would
        // not be covered.
        Map<String, String> signMap = SignUtil.getKeyAndValue(responseNotifyRestVo);
        String sign = SignUtil.createSign(signMap, payApply.getApplyKey());
        responseNotifyRestVo.setSign(sign);

        //回调状态
        paymentRecordsService.saveByBill(payBill.getDealTradeNo(),payBill.getServiceCode(),RecordsEnum.IN_THE_CALLBACK);

        log.info("【rabbitMq】订单已支付，回调业务服务：{}", responseNotifyRestVo.toString());
        // The notification body is the JSON of the signed object, sent under the "pay" type.
        notifyService.notify("pay",JSON.toJSONString(responseNotifyRestVo));
    }


    /**
     * Queries WeChat for the bill's payment state, using the bill's dealTradeNo as out_trade_no,
     * and maps the answer onto ResponseQueryOrderVo. Configuration comes from
     * getMchChanByMchIdAndChanId with merchant code, channel and trade type. A missing
     * configuration and any exception both return returnCode FAIL with a message instead of
     * throwing. The call goes through the local queryOrder helper, which returns FAIL answers as
     * objects, so return_code and result_code are checked here.
     */
    @Override
    public ResponseQueryOrderVo queryOrder(PayBill payBill) {
        ResponseQueryOrderVo responseQueryOrderVo = new ResponseQueryOrderVo();
        WxPayParam wxPayParam = mchChanService.getMchChanByMchIdAndChanId(payBill.getMchCode(), payBill.getTradeChannel(),payBill.getTradeType());
        log.info("【微信】商户渠道配置参数:{}", wxPayParam);
        if (null == wxPayParam) {
            responseQueryOrderVo.setReturnMsg("商户渠道配置信息不存在，请联系支付系统确认");
            responseQueryOrderVo.setReturnCode("FAIL");
            return responseQueryOrderVo;
        }
        //构建查询参数
        WxPayService wxPayService = wxPayConfiguration.wxService(wxPayParam);
        wxPayService.getConfig().setAppId(wxPayParam.getAppId());
        wxPayService.getConfig().setMchId(wxPayParam.getMchAccount());
        wxPayService.getConfig().setMchKey(wxPayParam.getMchPublicKey());
        if ((null != wxPayParam.getSubMchId()  &&  !"".equals(wxPayParam.getSubMchId().trim()))) {
            wxPayService.getConfig().setSubMchId(wxPayParam.getSubMchId());
        }else{
            wxPayService.getConfig().setSubMchId(null);
        }
        WxPayOrderQueryRequest wxPayOrderQueryRequest = new WxPayOrderQueryRequest();
        wxPayOrderQueryRequest.setOutTradeNo(payBill.getDealTradeNo());
        //返回查询对象
        WxPayOrderQueryResult wxPayOrderQueryResult = null;
        try {
            log.info("【微信】查询支付订单请求参数:{}", wxPayOrderQueryRequest.toString());
            wxPayOrderQueryResult = this.queryOrder(wxPayOrderQueryRequest,wxPayService);
            log.info("【微信】查询支付订单返回参数:{}", JSONObject.toJSONString(wxPayOrderQueryResult));
            // return_code SUCCESS only says the call was processed; result_code decides whether
            // order details are present, and trade_state (such as SUCCESS, NOTPAY or CLOSED) gives
            // the order's status.
            if ("SUCCESS".equals(wxPayOrderQueryResult.getReturnCode())) {
                responseQueryOrderVo.setReturnCode(wxPayOrderQueryResult.getReturnCode());
                responseQueryOrderVo.setReturnMsg(wxPayOrderQueryResult.getReturnMsg());
                responseQueryOrderVo.setResultMsg(wxPayOrderQueryResult.getErrCodeDes());
                responseQueryOrderVo.setResultCode(wxPayOrderQueryResult.getResultCode());
                responseQueryOrderVo.setMchCode(wxPayOrderQueryResult.getMchId());
                if ("SUCCESS".equals(wxPayOrderQueryResult.getResultCode())) {
                    responseQueryOrderVo.setOpenid(wxPayOrderQueryResult.getOpenid());
                    responseQueryOrderVo.setTradeType(wxPayOrderQueryResult.getTradeType());
                    responseQueryOrderVo.setTradeState(wxPayOrderQueryResult.getTradeState());
                    // total_fee is in fen: a null value becomes 0, otherwise it is divided by 100,
                    // so 1234 becomes 12.34. Division by 100 always terminates, so divide without
                    // a scale cannot throw here.
                    Integer totalFee = wxPayOrderQueryResult.getTotalFee();
                    //对null进行处理
                    BigDecimal dealMoney = totalFee == null ? new BigDecimal(BigInteger.ZERO): new BigDecimal(Integer.parseInt(totalFee.toString())).divide(new BigDecimal(100));
                    responseQueryOrderVo.setDealAmount(dealMoney);
                    responseQueryOrderVo.setOutTradeNo(wxPayOrderQueryResult.getOutTradeNo());
                    responseQueryOrderVo.setTradeNo(wxPayOrderQueryResult.getTransactionId());
                    // WeChat's out_trade_no is this system's dealTradeNo, so the same value fills
                    // both outTradeNo and dealTradeNo of the response; the service code is taken
                    // from attach.
                    responseQueryOrderVo.setDealTradeNo(wxPayOrderQueryResult.getOutTradeNo());
                    // resultMsg, first set from err_code_des, is overwritten here with
                    // trade_state_desc.
                    responseQueryOrderVo.setResultMsg(wxPayOrderQueryResult.getTradeStateDesc());
                    responseQueryOrderVo.setServiceCode(wxPayOrderQueryResult.getAttach());
                    responseQueryOrderVo.setTradeState(wxPayOrderQueryResult.getTradeState());
                    // Pay time is filled only when trade_state is SUCCESS: time_end is converted
                    // by DateUtils.strToDateLong and the result parsed with the yyyy-MM-dd
                    // HH:mm:ss pattern.
                    if ("SUCCESS".equals(wxPayOrderQueryResult.getTradeState())) {
                        String payTime = DateUtils.strToDateLong(wxPayOrderQueryResult.getTimeEnd());
                        responseQueryOrderVo.setPayTime(DateUtils.stringToDate("yyyy-MM-dd HH:mm:ss", payTime));
                    }
                }
            } else {
                // When return_code is not SUCCESS, only return_code and return_msg are copied.
                responseQueryOrderVo.setReturnCode(wxPayOrderQueryResult.getReturnCode());
                responseQueryOrderVo.setReturnMsg(wxPayOrderQueryResult.getReturnMsg());
            }

        } catch (Exception e) {
            log.error("【微信】查询订单结果异常,异常原因{},异常信息{}", e.getMessage(), e);
            responseQueryOrderVo.setReturnMsg(e.getMessage());
            responseQueryOrderVo.setReturnCode("FAIL");
            return responseQueryOrderVo;
        }
        return responseQueryOrderVo;
    }

    /**
     * Requests a WeChat refund for the bill found by the request's dealTradeNo. The refund number
     * defaults to the request's outTradeNo and is replaced by a generated view id when it equals
     * the bill's own outTradeNo, so a refund never reuses the payment's business order number.
     * After a SUCCESS return code the bill is stored as REFUNDING: updated in place on a first
     * refund, inserted as a new row on a repeat one. Only WxPayException is caught.
     */
    @Override
    public BaseResponse<String> refundOrder(RequestRefundOrderVo requestRefundOrderVo) {
        try {
            log.info("-----------【微信】退款原始请求参数:{}", JSONObject.toJSONString(requestRefundOrderVo));
            boolean firstRefund = true;
            PayBill payBill = payBillService.getByDealTradeNo(requestRefundOrderVo.getDealTradeNo());
            String refundNo = requestRefundOrderVo.getOutTradeNo();
            if (null != payBill && refundNo.equals(payBill.getOutTradeNo())) {
                refundNo = UniqueKeyGenerator.generateViewId();
            }
            log.info("【微信】退款原始订单记录{}", JSON.toJSONString(payBill));
            //判断订单是否存在
            if (null == payBill) {
                return BaseResponse.error("订单记录不存在，退款失败");
            }
            // An outRefundNo already set marks a repeat refund; the REFUNDING state is then stored
            // as a new row instead of overwriting this one.
            if (payBill.getOutRefundNo() != null) {
                firstRefund = false;
            }
            // As in order creation, NATIVE bills use the JSPAI configuration; here the mapped type
            // is also written onto the bill object, which is later persisted with it.
            String tradeType = payBill.getTradeType();
            if (tradeType.equals(WechatTradeTypeEnum.NATIVE.getDisplay())) {
                tradeType = WechatTradeTypeEnum.JSPAI.getDisplay();
                payBill.setTradeType(tradeType);
            }
            WxPayRefundRequest wxPayRefundRequest = new WxPayRefundRequest();
            wxPayRefundRequest.setOutTradeNo(requestRefundOrderVo.getDealTradeNo());
            wxPayRefundRequest.setOutRefundNo(refundNo);
            // yuanToFen turns the yuan strings into integer fen, so a total of 12.34 and a refund
            // of 5.00 become 1234 and 500; total_fee comes from the request's totalAmount, not the
            // stored deal amount.
            wxPayRefundRequest.setTotalFee(BaseWxPayRequest.yuanToFen(requestRefundOrderVo.getTotalAmount().toString()));
            wxPayRefundRequest.setRefundFee(BaseWxPayRequest.yuanToFen(requestRefundOrderVo.getRefundAmount().toString()));
            // WeChat sends its refund result to the configured wxRefundNotifyUrl; the caller's own
            // refundNotifyUrl is only stored on the bill.
            wxPayRefundRequest.setNotifyUrl(wxRefundNotifyUrl);
            MchChan mchChan = mchChanService.getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(), payBill.getTradeChannel(), payBill.getTradeType());
            log.info("【微信】商户渠道配置参数{}", mchChan);
            if (null == mchChan) {
                return BaseResponse.error("商户配置信息不存在，请联系支付系统管理人员");
            }
            WxPayParam wxPayParam =JSONObject.toJavaObject(JSONObject.parseObject(mchChan.getParam()),WxPayParam.class);
            WxPayService wxPayService = wxPayConfiguration.wxService(wxPayParam);
            // Refunds need the merchant certificate, so the cached SSL context is cleared and
            // keyPath set, letting the library build the context for this call from this parameter
            // set's key path.
            wxPayService.getConfig().setSslContext(null);
            wxPayService.getConfig().setAppId(wxPayParam.getAppId());
            wxPayService.getConfig().setMchId(wxPayParam.getMchAccount());
            wxPayService.getConfig().setMchKey(wxPayParam.getMchPublicKey());
            wxPayService.getConfig().setKeyPath(wxPayParam.getKeyPath());
            wxPayService.getConfig().setTradeType(payBill.getTradeType());
            if ((null != wxPayParam.getSubMchId()  &&  !"".equals(wxPayParam.getSubMchId().trim()))) {
                wxPayService.getConfig().setSubMchId(wxPayParam.getSubMchId());
            }else{
                wxPayService.getConfig().setSubMchId(null);
            }
            //记录退款请求参数
            PayBill advanceRefundBill = payBill;
            // advanceRefundBill, and refundBill below, are the same object as payBill, so these
            // setters change the loaded bill; nothing is persisted unless the refund call returns
            // SUCCESS.
            advanceRefundBill.setOutRefundNo(refundNo);
            advanceRefundBill.setRefundAmount(requestRefundOrderVo.getRefundAmount());
            advanceRefundBill.setRefundNotifyUrl(requestRefundOrderVo.getRefundNotifyUrl());
            log.info("【微信】提前记录退款请求参数{}", JSONObject.toJSONString(advanceRefundBill));

            log.info("【微信】退款请求参数{}", wxPayRefundRequest.toString());
            // An exception from this call skips the payment record and bill updates below and is
            // answered by the WxPayException handler.
            WxPayRefundResult wxPayRefundResult = wxPayService.refund(wxPayRefundRequest);
            log.info("【微信】退款返回参数{}", wxPayRefundResult.toString());

            //退款记录
            paymentRecordsService.saveByRefundBill(payBill.getDealTradeNo(),payBill.getServiceCode(),RecordsEnum.REFUND,refundNo);

            // return_code SUCCESS moves the bill to REFUNDING; the REFUND payment record has
            // already been written before this check, whatever the outcome.
            if ("SUCCESS".equals(wxPayRefundResult.getReturnCode())) {
                //改为退款中
                PayBill refundBill = advanceRefundBill;
                refundBill.setStatus(OrderStatusEnum.REFUNDING.getValue());
                log.info("【微信】更新退款账单状态{}", JSONObject.toJSONString(refundBill));
                if (firstRefund) {
                    //第一次退款更新
                    payBillService.update(refundBill);
                } else {
                    //再次退款保存
                    refundBill.setId(null);
                    // With id cleared, save inserts a copy carrying the new outRefundNo and refund
                    // amount, so each repeat refund gets its own row while the earlier row keeps
                    // its values.
                    payBillService.save(refundBill);
                }

                return BaseResponse.success("申请退款成功");
            } else {
                log.info("【微信】申请退款失败:", wxPayRefundResult.getErrCodeDes());
                return BaseResponse.error("申请退款失败:" + wxPayRefundResult.getErrCodeDes());
            }
        } catch (WxPayException e) {
            log.error("【微信】退款申请失败：异常原因{},异常信息{}", e.getErrCodeDes(), e);
            return BaseResponse.error("申请退款失败:" + e.getErrCodeDes());
        }

    }

    /**
     * Queries the refunds of the bill by its WeChat transaction id (tradeNo) and maps the answer
     * onto ResponseQueryRefundOrderVo; the configuration lookup and the FAIL handling work as in
     * queryOrder(PayBill). The tradeNo in the response is copied from the request object, not from
     * WeChat's answer.
     */
    @Override
    public ResponseQueryRefundOrderVo queryRefundOrder(RequestQueryRefundOrderVo requestQueryRefundOrderVo, PayBill payBill) {
        ResponseQueryRefundOrderVo responseQueryRefundOrderVo = new ResponseQueryRefundOrderVo();

        WxPayParam wxPayParam = mchChanService.getMchChanByMchIdAndChanId(payBill.getMchCode(), payBill.getTradeChannel(),payBill.getTradeType());
        log.info("【微信】商户渠道配置参数:{}", wxPayParam);
        if (null == wxPayParam) {
            responseQueryRefundOrderVo.setReturnMsg("商户渠道配置信息不存在，请联系支付系统确认");
            responseQueryRefundOrderVo.setReturnCode("FAIL");
            return responseQueryRefundOrderVo;
        }
        //构建查询参数
        WxPayService wxPayService = wxPayConfiguration.wxService(wxPayParam);
        wxPayService.getConfig().setAppId(wxPayParam.getAppId());
        wxPayService.getConfig().setMchId(wxPayParam.getMchAccount());
        wxPayService.getConfig().setMchKey(wxPayParam.getMchPublicKey());
        if ((null != wxPayParam.getSubMchId()  &&  !"".equals(wxPayParam.getSubMchId().trim()))) {
            wxPayService.getConfig().setSubMchId(wxPayParam.getSubMchId());
        }else{
            wxPayService.getConfig().setSubMchId(null);
        }
        WxPayRefundQueryRequest wxPayRefundQueryRequest = new WxPayRefundQueryRequest();
        wxPayRefundQueryRequest.setTransactionId(payBill.getTradeNo());
        WxPayRefundQueryResult wxPayRefundQueryResult = null;
        try {
            log.info("【微信】查询退款请求参数:{}", wxPayRefundQueryRequest.toString());
            wxPayRefundQueryResult = wxPayService.refundQuery(wxPayRefundQueryRequest);
            log.info("【微信】查询退款返回参数:{}", wxPayRefundQueryResult.toString());
            if ("SUCCESS".equals(wxPayRefundQueryResult.getReturnCode())) {
                responseQueryRefundOrderVo.setReturnMsg(wxPayRefundQueryResult.getReturnMsg());
                responseQueryRefundOrderVo.setReturnCode(wxPayRefundQueryResult.getReturnCode());
                responseQueryRefundOrderVo.setSubCode(wxPayRefundQueryResult.getResultCode());
                responseQueryRefundOrderVo.setSubMsg(wxPayRefundQueryResult.getErrCodeDes());
                // total_fee and each refund_fee are copied as the integer values WeChat returns,
                // without conversion.
                responseQueryRefundOrderVo.setTotalAmount(new BigDecimal(wxPayRefundQueryResult.getTotalFee().toString()));
                responseQueryRefundOrderVo.setOutTradeNo(wxPayRefundQueryResult.getOutTradeNo());
                responseQueryRefundOrderVo.setTradeNo(requestQueryRefundOrderVo.getTradeNo());
                List<WxPayRefundQueryResult.RefundRecord> refundRecords = wxPayRefundQueryResult.getRefundRecords();
                // Each refund record overwrites the same three fields, so with several refunds the
                // response holds the last record's amount, id and success time. A null record list
                // would throw inside the try and come back as FAIL.
                for (WxPayRefundQueryResult.RefundRecord refundRecord : refundRecords) {
                    responseQueryRefundOrderVo.setRefundAmount(new BigDecimal(refundRecord.getRefundFee().toString()));
                    responseQueryRefundOrderVo.setRefundNo(refundRecord.getRefundId());
                    responseQueryRefundOrderVo.setGmtRefundPay(refundRecord.getRefundSuccessTime());
                }
            } else {
                responseQueryRefundOrderVo.setReturnMsg(wxPayRefundQueryResult.getReturnMsg());
                responseQueryRefundOrderVo.setReturnCode(wxPayRefundQueryResult.getReturnCode());
            }
        } catch (Exception e) {
            log.error("【微信】查询退款结果异常,异常原因{},异常信息{}", e.getMessage(), e);
            responseQueryRefundOrderVo.setReturnMsg(e.getMessage());
            responseQueryRefundOrderVo.setReturnCode("FAIL");
            return responseQueryRefundOrderVo;
        }
        return responseQueryRefundOrderVo;
    }

    /**
     * Closes the WeChat order whose out_trade_no is the bill's dealTradeNo, with the configuration
     * looked up using a null trade type. On return_code SUCCESS the response carries WeChat's
     * result code and message plus the bill's order numbers; otherwise the return code and message
     * go into the result fields, and an exception gives FAIL.
     */
    @Override
    public ResponseCloseOrderVo closeOrder(PayBill payBill) {

        ResponseCloseOrderVo responseCloseOrderVo = new ResponseCloseOrderVo();
        WxPayParam wxPayParam = mchChanService.getMchChanByMchIdAndChanId(payBill.getMchCode(), payBill.getTradeChannel(),null);
        log.info("【微信】商户渠道配置参数:{}", wxPayParam);
        if (null == wxPayParam) {
            responseCloseOrderVo.setResultMsg("商户渠道配置信息不存在，请联系支付系统确认");
            responseCloseOrderVo.setResultCode("FAIL");
            return responseCloseOrderVo;
        }
        //构建关单参数
        WxPayService wxPayService = wxPayConfiguration.wxService(wxPayParam);
        wxPayService.getConfig().setAppId(wxPayParam.getAppId());
        wxPayService.getConfig().setMchId(wxPayParam.getMchAccount());
        wxPayService.getConfig().setMchKey(wxPayParam.getMchPublicKey());
        if ((null != wxPayParam.getSubMchId()  &&  !"".equals(wxPayParam.getSubMchId().trim()))) {
            wxPayService.getConfig().setSubMchId(wxPayParam.getSubMchId());
        }else{
            wxPayService.getConfig().setSubMchId(null);
        }
        WxPayOrderCloseRequest wxPayOrderCloseRequest = new WxPayOrderCloseRequest();
        wxPayOrderCloseRequest.setOutTradeNo(payBill.getDealTradeNo());
        WxPayOrderCloseResult wxPayOrderCloseResult = null;
        try {
            log.info("【微信】关闭交易订单请求参数:{}", wxPayOrderCloseRequest.toString());
            wxPayOrderCloseResult = wxPayService.closeOrder(wxPayOrderCloseRequest);
            log.info("【微信】关闭交易订单返回参数:{}", wxPayOrderCloseResult.toString());
            if ("SUCCESS".equals(wxPayOrderCloseResult.getReturnCode())) {
                responseCloseOrderVo.setResultCode(wxPayOrderCloseResult.getResultCode());
                responseCloseOrderVo.setResultMsg(wxPayOrderCloseResult.getResultMsg());
                responseCloseOrderVo.setOutTradeNo(payBill.getOutTradeNo());
                responseCloseOrderVo.setTradeNo(payBill.getTradeNo());
            } else {
                responseCloseOrderVo.setResultCode(wxPayOrderCloseResult.getReturnCode());
                responseCloseOrderVo.setResultMsg(wxPayOrderCloseResult.getReturnMsg());
            }
        } catch (Exception e) {
            log.error("【微信】关闭交易结果异常,异常原因{},异常信息{}", e.getMessage(), e);
            responseCloseOrderVo.setResultMsg(e.getMessage());
            responseCloseOrderVo.setResultCode("FAIL");
            return responseCloseOrderVo;
        }
        return responseCloseOrderVo;
    }

    /**
     * 微信对账下载
     */
    @Override
    public BaseResponse<WxPayBillResult> downLoadBill(RequestDownloadVo requestDownloadVo) {
        // Downloads the ALL statement for billDate for each WeChat merchant account configured for
        // the merchant code and channel and merges them into one WxPayBillResult. The first
        // download becomes the base; each later one has its bill lines appended and its totals
        // added in. With no matching rows the loop does nothing and success is returned with a
        // null body. A missing parameter set or a WxPayException returns an error at once, and
        // anything merged so far is dropped.
        WxPayBillResult wxPayBillResult = null;
        MchChan queryMchchan = new MchChan();
        queryMchchan.setMchCode(requestDownloadVo.getMchCode());
        queryMchchan.setChanCode(requestDownloadVo.getPayChannel());
        // A QueryWrapper built from an entity matches on that entity's non-null fields, so only
        // mchCode and chanCode filter the rows.
        QueryWrapper<MchChan> wrapper = new QueryWrapper<>(queryMchchan);
        // Rows are filtered with DeduplicationUtil.distinctByKey on merchantsMark, and each
        // remaining row leads to one download.
        List<MchChan> mchChans =mchChanMapper.selectList(wrapper)
                .stream()
                .filter(DeduplicationUtil.distinctByKey(MchChan::getMerchantsMark))
                .collect(Collectors.toList());

        for (MchChan mchChan : mchChans) {
            WxPayParam wxPayParam = JSONObject.toJavaObject(
                    JSONObject.parseObject(mchChan.getParam()), WxPayParam.class);
            if (Objects.isNull(wxPayParam)) {
                return BaseResponse.error("商户配置不存在");
            }
            log.info("【微信】商户渠道配置参数:{}", wxPayParam.toString());
            WxPayService wxPayService = wxPayConfiguration.wxService(wxPayParam);
            wxPayService.getConfig().setAppId(wxPayParam.getAppId());
            wxPayService.getConfig().setMchId(wxPayParam.getMchAccount());
            wxPayService.getConfig().setMchKey(wxPayParam.getMchPublicKey());
            if ((null != wxPayParam.getSubMchId()  &&  !"".equals(wxPayParam.getSubMchId().trim()))) {
                wxPayService.getConfig().setSubMchId(wxPayParam.getSubMchId());
            }else{
                wxPayService.getConfig().setSubMchId(null);
            }
            WxPayDownloadBillRequest request = new WxPayDownloadBillRequest();
            request.setBillDate(requestDownloadVo.getBillDate());
            // ALL asks for every transaction kind in the day's statement, not only successful
            // payments.
            request.setBillType("ALL");
            try {
                log.info("【微信】下载账单请求参数:{}", request.toString());
                WxPayBillResult tempWxPayBillResult = wxPayService.downloadBill(request);
                // The first non-null download becomes the base; a later null result is skipped by
                // the nonNull check.
                if (Objects.isNull(wxPayBillResult)) {
                    wxPayBillResult = tempWxPayBillResult;
                } else {
                    //合并多个商户号的账单
                    if (Objects.nonNull(wxPayBillResult) && Objects.nonNull(tempWxPayBillResult)) {
                        wxPayBillResult.getBillInfoList().addAll(tempWxPayBillResult.getBillInfoList());
                        // Record counts are summed as integers with blank counted as 0, so "3" and
                        // "" give "3"; the money totals below are summed as doubles the same way,
                        // so "12.50" plus "7.25" gives "19.75".
                        wxPayBillResult.setTotalRecord(String.valueOf(Integer.parseInt(StringUtils.isBlank(wxPayBillResult.getTotalRecord()) ? "0" : wxPayBillResult.getTotalRecord()) + Integer.parseInt(StringUtils.isBlank(tempWxPayBillResult.getTotalRecord()) ? "0" : tempWxPayBillResult.getTotalRecord())));
                        wxPayBillResult.setTotalFee(String.valueOf(
                                Double.parseDouble(StringUtils.isBlank(wxPayBillResult.getTotalFee()) ? "0" : wxPayBillResult.getTotalFee())
                                        + Double.parseDouble(StringUtils.isBlank(tempWxPayBillResult.getTotalFee()) ? "0" : tempWxPayBillResult.getTotalFee())

                        ));
                        wxPayBillResult.setTotalCouponFee(String.valueOf(
                                Double.parseDouble(StringUtils.isBlank(wxPayBillResult.getTotalCouponFee()) ? "0" : wxPayBillResult.getTotalCouponFee())
                                        + Double.parseDouble(StringUtils.isBlank(tempWxPayBillResult.getTotalCouponFee()) ? "0" : tempWxPayBillResult.getTotalCouponFee())

                        ));
                        wxPayBillResult.setTotalPoundageFee(String.valueOf(
                                Double.parseDouble(StringUtils.isBlank(wxPayBillResult.getTotalPoundageFee()) ? "0" : wxPayBillResult.getTotalPoundageFee())
                                        + Double.parseDouble(StringUtils.isBlank(tempWxPayBillResult.getTotalPoundageFee()) ? "0" : tempWxPayBillResult.getTotalPoundageFee())

                        ));
                        wxPayBillResult.setTotalAmount(String.valueOf(
                                Double.parseDouble(StringUtils.isBlank(wxPayBillResult.getTotalAmount()) ? "0" : wxPayBillResult.getTotalAmount())
                                        + Double.parseDouble(StringUtils.isBlank(tempWxPayBillResult.getTotalAmount()) ? "0" : tempWxPayBillResult.getTotalAmount())
                        ));
                        wxPayBillResult.setTotalAppliedRefundFee(String.valueOf(
                                Double.parseDouble(StringUtils.isBlank(wxPayBillResult.getTotalAppliedRefundFee()) ? "0" : wxPayBillResult.getTotalAppliedRefundFee())
                                        + Double.parseDouble(StringUtils.isBlank(tempWxPayBillResult.getTotalAppliedRefundFee()) ? "0" : tempWxPayBillResult.getTotalAppliedRefundFee())
                        ));
                    }
                }

            } catch (WxPayException e) {
                log.error("【微信】下载微信付账单异常:{},异常信息{}", e.getErrCodeDes(), e);
                return BaseResponse.error("下载微信付账单异常" + e.getErrCodeDes());
            }
        }
        log.info("账单下载数据为:"+ wxPayBillResult);
        return BaseResponse.success(wxPayBillResult);
    }

    /**
     * 线下订单查询
     */
    @Override
    public ResponseQueryOrderVo offlineQueryOrder(RequestOfflineOederQueryVO reqVo) {
        // Looks up an offline payment by WeChat transaction_id, with configuration from
        // offlinePayConfigService keyed by merchant code, channel code and service code. Unlike
        // queryOrder(PayBill), no sub-merchant id is set and the library's own queryOrder is
        // called. total_fee has no null guard: 1234 becomes 12.34 after division by 100, and a
        // null would throw inside the try and come back as FAIL.
        ResponseQueryOrderVo responseQueryOrderVo = new ResponseQueryOrderVo();
        WxPayParam wxPayParam = offlinePayConfigService.getOfflinePayConfigByCodeAndChanId(reqVo.getMchCode(), reqVo.getChanCode(),reqVo.getServiceCode());
        log.info("【微信】线下商户渠道配置参数:{}", wxPayParam);
        if (null == wxPayParam) {
            responseQueryOrderVo.setReturnMsg("线下商户渠道配置信息不存在，请联系支付系统确认");
            responseQueryOrderVo.setReturnCode("FAIL");
            return responseQueryOrderVo;
        }
        //构建查询参数
        WxPayService wxPayService = wxPayConfiguration.wxService(wxPayParam);
        wxPayService.getConfig().setAppId(wxPayParam.getAppId());
        wxPayService.getConfig().setMchId(wxPayParam.getMchAccount());
        wxPayService.getConfig().setMchKey(wxPayParam.getMchPublicKey());
        WxPayOrderQueryRequest wxPayOrderQueryRequest = new WxPayOrderQueryRequest();
        wxPayOrderQueryRequest.setTransactionId(reqVo.getTradeNo());
        //返回查询对象
        WxPayOrderQueryResult wxPayOrderQueryResult = null;
        try {
            log.info("【微信】线下查询支付订单请求参数:{}", wxPayOrderQueryRequest.toString());
            wxPayOrderQueryResult = wxPayService.queryOrder(wxPayOrderQueryRequest);
            log.info("【微信】线下查询支付订单返回参数:{}", wxPayOrderQueryResult.toString());
            if ("SUCCESS".equals(wxPayOrderQueryResult.getReturnCode())) {
                responseQueryOrderVo.setReturnCode(wxPayOrderQueryResult.getReturnCode());
                responseQueryOrderVo.setReturnMsg(wxPayOrderQueryResult.getReturnMsg());
                responseQueryOrderVo.setResultMsg(wxPayOrderQueryResult.getErrCodeDes());
                responseQueryOrderVo.setResultCode(wxPayOrderQueryResult.getResultCode());
                responseQueryOrderVo.setMchCode(wxPayOrderQueryResult.getMchId());
                if ("SUCCESS".equals(wxPayOrderQueryResult.getResultCode())) {
                    responseQueryOrderVo.setOpenid(wxPayOrderQueryResult.getOpenid());
                    responseQueryOrderVo.setTradeType(wxPayOrderQueryResult.getTradeType());
                    responseQueryOrderVo.setTradeState(wxPayOrderQueryResult.getTradeState());
                    responseQueryOrderVo.setDealAmount(new BigDecimal(wxPayOrderQueryResult.getTotalFee().toString()).divide(new BigDecimal(100)));
                    responseQueryOrderVo.setOutTradeNo(wxPayOrderQueryResult.getOutTradeNo());
                    if ("SUCCESS".equals(wxPayOrderQueryResult.getTradeState())) {
                        String payTime = DateUtils.strToDateLong(wxPayOrderQueryResult.getTimeEnd());
                        responseQueryOrderVo.setPayTime(DateUtils.stringToDate("yyyy-MM-dd HH:mm:ss", payTime));
                    }
                }
            } else {
                responseQueryOrderVo.setReturnCode(wxPayOrderQueryResult.getReturnCode());
                responseQueryOrderVo.setReturnMsg(wxPayOrderQueryResult.getReturnMsg());
            }

        } catch (Exception e) {
            log.error("【微信】线下查询订单结果异常,异常原因{},异常信息{}", e.getMessage(), e);
            responseQueryOrderVo.setReturnMsg(e.getMessage());
            responseQueryOrderVo.setReturnCode("FAIL");
            return responseQueryOrderVo;
        }
        return responseQueryOrderVo;
    }

    @Override
    public BaseResponse<String> qrIsSwept(RequestQrIsSweptCreateOrderVo qrIsSweptCreateOrderVo) throws IOException {
        return null;
    }

    @Override
    public BaseResponse<String> qrCode(RequestQrCodeCreateOrderVo reqVo) throws IOException {
        return null;
    }

    /**
     * Prepays a bill built elsewhere. orderTest must confirm that a matching bill exists for the
     * request's outTradeNo; then the configuration row for the bill's merchant, channel and trade
     * type is loaded, and startWechatPay runs with the bill's dealTradeNo. The bill's outTradeNo
     * serves as the Redis key, both for deletion on failure and in the delayed close message.
     */
    @Override
    public BaseResponse<String> createPolymericOrder(HttpServletRequest request, PayBill payBill,
                                                     RequestCreateOrderVo reqVo) {

        String orderTest = this.orderTest(reqVo);
        // Only the "SUCCESS" literal returned by orderTest continues; the reference comparison
        // holds because both methods use the same interned string literal. Any other return, error
        // text or null, is passed to BaseResponse.error.
        if ("SUCCESS" != orderTest) {
            return BaseResponse.error(orderTest);
        }

        MchChan mchChan = mchChanService
                .getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(), payBill.getTradeChannel(),
                        payBill.getTradeType());
        log.info("【微信】下单商户渠道配置信息：{}", mchChan);
        if (null == mchChan) {
            redisTemplateService.del(payBill.getOutTradeNo());
            return BaseResponse.error("商户配置信息不存在，请联系支付系统管理人员检查配置");
        }
        WxPayParam wxPayParam = JSONObject.toJavaObject(
                JSONObject.parseObject(mchChan.getParam()), WxPayParam.class);

        WxPayService wxPayService = wxPayConfiguration.wxService(wxPayParam);
        try {
            //构建微信预支付参数
            PayCreateOrderBO createOrderBO = new PayCreateOrderBO(reqVo, wxPayParam,
                    WechatPayUtil.getRealIp(request), payBill.getDealTradeNo());

            // The config is filled as in createOrder, with the merchant id from merchantsMark and
            // the requested payType as trade type.
            wxPayService.getConfig().setMchId(mchChan.getMerchantsMark());
            wxPayService.getConfig().setMchKey(wxPayParam.getMchPublicKey());
            wxPayService.getConfig().setTradeType(reqVo.getPayType());
            wxPayService.getConfig().setAppId(wxPayParam.getAppId());
            if ((null != wxPayParam.getSubMchId()  &&  !"".equals(wxPayParam.getSubMchId().trim()))) {
                wxPayService.getConfig().setSubMchId(wxPayParam.getSubMchId());
            }else {
                wxPayService.getConfig().setSubMchId(null);
            }
            if ((null != wxPayParam.getSubAppId()  &&  !"".equals(wxPayParam.getSubAppId().trim()))) {
                wxPayService.getConfig().setSubAppId(wxPayParam.getSubAppId());
            }else{
                wxPayService.getConfig().setSubAppId(null);
            }

            return this.startWechatPay(wxPayService, reqVo, payBill.getOutTradeNo(), createOrderBO);

        } catch (Exception e) {
            log.error("【微信】预支付失败！订单号：{},异常原因:{},异常信息：{}", payBill.getDealTradeNo(), e.getMessage(),
                    e);
            redisTemplateService.del(payBill.getOutTradeNo());
            return BaseResponse.error("预支付失败" + e.getMessage());
        }

    }

    /**
     * 订单重复判断
     */
    public String orderTest(RequestCreateOrderVo createOrderVo) {
        // Repeats createOrder's checks but reports in text. It returns an error message for a
        // non-positive amount, a PAID bill or a mismatched amount, service code, product or
        // merchant. It returns "SUCCESS" only when a bill with this outTradeNo exists and its
        // channel and pay type match the request, and null when no bill exists or channel or type
        // differs.
        if (BigDecimal.ZERO.compareTo(createOrderVo.getTotalAmount()) >= 0) {
            return "订单金额异常";
        }

        //重复下单验证
        PayBill payBillExist = payBillService.getByOutTradeNo(createOrderVo.getOutTradeNo());
        if (null != payBillExist && OrderStatusEnum.PAID.getValue().equals(payBillExist.getStatus())) {
            return "已支付成功，请勿重复支付";
        }
        Boolean flag2 = false;
        Boolean flag3 = false;
        if (null != payBillExist) {
            Integer result = createOrderVo.getActuallyAmount().compareTo(payBillExist.getDealAmount());
            Boolean flag = result == 0;  //返回的值相等，说明订单金额一致
            if (!flag) {
                return "下单失败：订单号重复或金额不一致";
            }
            Boolean flag1 = createOrderVo.getServiceCode().equals(payBillExist.getServiceCode());
            if (!flag1) {
                return "下单失败：订单号重复或业务编码错误";
            }
            flag2 = createOrderVo.getPayChannel().equals(payBillExist.getTradeChannel());
            flag3 = createOrderVo.getPayType().equals(payBillExist.getTradeType());
            Boolean flag4 = createOrderVo.getProductInfo().equals(payBillExist.getGoodsInfo());
            if (!flag4) {
                return "下单失败：订单号重复或商品信息错误";
            }
            Boolean flag5 = createOrderVo.getMchCode().equals(payBillExist.getMchCode());
            if (!flag5) {
                return "下单失败：订单号重复或商户code错误";
            }
        }
        if (flag2 && flag3 && null != payBillExist) {
            return "SUCCESS";
        }
        return null;

    }


    /**
     * 撤销线下订单
     */
    @Override
    public ResponseReverseOrderVo reverseOrderVo(PayBill payBill) {
        // Reverses a payment-code order by the bill's dealTradeNo. Like refunds it needs the
        // merchant certificate, so the SSL context is cleared and keyPath set from the parameter
        // set looked up with a null trade type. On return_code SUCCESS, WeChat's result code and
        // return message are copied with the bill's order numbers; other return codes and
        // exceptions put the failure into the result fields.
        ResponseReverseOrderVo reverseOrderVo = new ResponseReverseOrderVo();
        WxPayParam wxPayParam = mchChanService.getMchChanByMchIdAndChanId(payBill.getMchCode(), payBill.getTradeChannel(),null);
        log.info("【微信】商户渠道配置参数:{}", wxPayParam);
        if (null == wxPayParam) {
            reverseOrderVo.setResultMsg("商户渠道配置信息不存在，请联系支付系统确认");
            reverseOrderVo.setResultCode("FAIL");
            return reverseOrderVo;
        }
        //构建撤销参数
        WxPayService wxPayService = wxPayConfiguration.wxService(wxPayParam);
        wxPayService.getConfig().setSslContext(null);
        wxPayService.getConfig().setAppId(wxPayParam.getAppId());
        wxPayService.getConfig().setMchId(wxPayParam.getMchAccount());
        wxPayService.getConfig().setMchKey(wxPayParam.getMchPublicKey());
        wxPayService.getConfig().setKeyPath(wxPayParam.getKeyPath());
        if ((null != wxPayParam.getSubMchId()  &&  !"".equals(wxPayParam.getSubMchId().trim()))) {
            wxPayService.getConfig().setSubMchId(wxPayParam.getSubMchId());
        }else{
            wxPayService.getConfig().setSubMchId(null);
        }

        WxPayOrderReverseRequest wxPayOrderReverseRequest = new WxPayOrderReverseRequest();
        wxPayOrderReverseRequest.setOutTradeNo(payBill.getDealTradeNo());

        WxPayOrderReverseResult wxPayOrderReverseResult = null;
        try {
            log.info("【微信】撤销交易订单请求参数:{}", JSONObject.toJSONString(wxPayOrderReverseRequest));
            wxPayOrderReverseResult = wxPayService.reverseOrder(wxPayOrderReverseRequest);
            log.info("【微信】撤销交易订单返回参数:{}", wxPayOrderReverseResult.toString());
            if ("SUCCESS".equals(wxPayOrderReverseResult.getReturnCode())) {
                reverseOrderVo.setResultCode(wxPayOrderReverseResult.getResultCode());
                reverseOrderVo.setResultMsg(wxPayOrderReverseResult.getReturnMsg());
                reverseOrderVo.setOutTradeNo(payBill.getOutTradeNo());
                reverseOrderVo.setTradeNo(payBill.getTradeNo());
            } else {
                reverseOrderVo.setResultCode(wxPayOrderReverseResult.getReturnCode());
                reverseOrderVo.setResultMsg(wxPayOrderReverseResult.getReturnMsg());
            }
        } catch (Exception e) {
            log.error("【微信】关闭交易结果异常,异常原因{},异常信息{}", e.getMessage(), e);
            reverseOrderVo.setResultMsg(e.getMessage());
            reverseOrderVo.setResultCode("FAIL");
            return reverseOrderVo;
        }
        return reverseOrderVo;
    }

    /**
     * Signs the request with the service's config, posts its XML to the order query endpoint
     * without the client certificate, parses the reply with BaseWxPayResult.fromXML, and lets
     * composeCoupons fill the coupon list from the numbered coupon fields. No result check is
     * made, so a FAIL reply comes back as an object for the caller to inspect; only an empty body
     * raises WxPayException.
     */
    public WxPayOrderQueryResult queryOrder(WxPayOrderQueryRequest request, WxPayService wxPayService) throws WxPayException {
        request.checkAndSign(wxPayService.getConfig());
        String url = wxPayService.getPayBaseUrl() + "/pay/orderquery";
        log.info("orderQuery begin,outTradeNo:{}", request.getOutTradeNo());
        String responseContent = wxPayService.post(url, request.toXML(), false);
        if (StringUtils.isBlank(responseContent)) {
            throw new WxPayException("无响应结果");
        }
        log.info("orderQuery end,outTradeNo:{}", request.getOutTradeNo());
        WxPayOrderQueryResult result = BaseWxPayResult.fromXML(responseContent, WxPayOrderQueryResult.class);
        result.composeCoupons();
        return result;
    }

}
