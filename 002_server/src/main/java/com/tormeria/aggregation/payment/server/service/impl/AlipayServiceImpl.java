/*
 * Implements the Alipay channel of TradeService: it creates, queries, refunds and closes Alipay
 * trades, and fetches bill download links. At startup it registers itself in PayFactory under the
 * Alipay channel name. Each operation looks up the merchant channel config (MchChan) by merchant
 * code, channel and trade type. It maps that config's JSON param onto WxPayParam and builds a
 * DefaultAlipayClient that signs with RSA2. Order creation saves a PayBill and a payment record
 * first, then hands off to getAliPayResponse, which branches on the pay type. Refunds also write
 * profit sharing rows and, when synNotify holds, send a signed refund notification.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.domain.AlipayDataDataserviceBillDownloadurlQueryModel;
import com.alipay.api.domain.AlipayTradeAppPayModel;
import com.alipay.api.domain.AlipayTradeCloseModel;
import com.alipay.api.domain.AlipayTradeCreateModel;
import com.alipay.api.domain.AlipayTradeFastpayRefundQueryModel;
import com.alipay.api.domain.AlipayTradeQueryModel;
import com.alipay.api.domain.AlipayTradeWapPayModel;
import com.alipay.api.domain.ExtendParams;
import com.alipay.api.request.AlipayDataDataserviceBillDownloadurlQueryRequest;
import com.alipay.api.request.AlipayTradeAppPayRequest;
import com.alipay.api.request.AlipayTradeCloseRequest;
import com.alipay.api.request.AlipayTradeCreateRequest;
import com.alipay.api.request.AlipayTradeFastpayRefundQueryRequest;
import com.alipay.api.request.AlipayTradePagePayRequest;
import com.alipay.api.request.AlipayTradePayRequest;
import com.alipay.api.request.AlipayTradePrecreateRequest;
import com.alipay.api.request.AlipayTradeQueryRequest;
import com.alipay.api.request.AlipayTradeRefundRequest;
import com.alipay.api.request.AlipayTradeWapPayRequest;
import com.alipay.api.response.AlipayDataDataserviceBillDownloadurlQueryResponse;
import com.alipay.api.response.AlipayTradeAppPayResponse;
import com.alipay.api.response.AlipayTradeCloseResponse;
import com.alipay.api.response.AlipayTradeCreateResponse;
import com.alipay.api.response.AlipayTradeFastpayRefundQueryResponse;
import com.alipay.api.response.AlipayTradePagePayResponse;
import com.alipay.api.response.AlipayTradePayResponse;
import com.alipay.api.response.AlipayTradePrecreateResponse;
import com.alipay.api.response.AlipayTradeQueryResponse;
import com.alipay.api.response.AlipayTradeRefundResponse;
import com.alipay.api.response.AlipayTradeWapPayResponse;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.model.PayApply;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.ProfitSharingRecord;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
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
import com.tormeria.aggregation.payment.common.vo.ResponseRefundNotifyRestVo;
import com.tormeria.aggregation.payment.common.vo.ResponseReverseOrderVo;
import com.tormeria.aggregation.payment.server.Factory.PayFactory;
import com.tormeria.aggregation.payment.server.bo.PayCreateOrderBO;
import com.tormeria.aggregation.payment.server.enums.AliPayTradeTypeEnum;
import com.tormeria.aggregation.payment.server.enums.OrderStatusEnum;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import com.tormeria.aggregation.payment.server.enums.ProfitSharingEnums;
import com.tormeria.aggregation.payment.server.enums.RecordsEnum;
import com.tormeria.aggregation.payment.server.rabbitmq.OrderRabbitInfo;
import com.tormeria.aggregation.payment.server.rabbitmq.SynchroNotifyRabbit;
import com.tormeria.aggregation.payment.server.service.BaseService;
import com.tormeria.aggregation.payment.server.service.NotifyService;
import com.tormeria.aggregation.payment.server.service.TradeService;
import com.tormeria.aggregation.payment.server.utils.DateUtils;
import com.tormeria.aggregation.payment.server.utils.MapToJsonUtils;
import com.tormeria.aggregation.payment.server.utils.SignUtil;
import com.tormeria.aggregation.payment.server.utils.UniqueKeyGenerator;
import com.github.binarywang.wxpay.bean.result.WxPayMicropayResult;
import com.tormeria.framework.response.BaseResponse;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description 支付宝加载Bean
 */
@Slf4j
@Service
public class AlipayServiceImpl extends BaseService implements TradeService, InitializingBean {

    @Autowired
    private NotifyService notifyService;


    /**
     * Spring calls this once all fields are injected. Registering here lets any caller that picks
     * a TradeService from PayFactory by the Alipay display name get this bean.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        PayFactory.register(PayChanEnum.ALIPAY.getDisplay(), this);
    }

    /**
     * 支付宝下单：
     * 1.校验订单金额
     * 2.订单不存在时生成平台流水号并入库，记录支付日志
     * 3.获取商户支付参数并实例化支付宝客户端
     * 4.按支付方式调用支付宝下单
     * @param requestCreateOrderVo 订单参数
     * @return
     */
    @Override
    public BaseResponse<String> createOrder(HttpServletRequest request, RequestCreateOrderVo requestCreateOrderVo) {
        // The pre-order key built next is outTradeNo and payType joined by an underscore. For
        // example, "A1" with pay type "APP" gives "A1_APP". It is passed on as the redis key for
        // queue messages and cleanup.
        log.info("支付下单入参:{}", requestCreateOrderVo.toString());
        // 预下单Key拼装
        String redisKey = requestCreateOrderVo.getOutTradeNo() + "_" + requestCreateOrderVo.getPayType();
        // compareTo returns 0 or more when zero is greater than or equal to the amount, so 0.00
        // and -1.00 are both rejected and 0.01 passes. A null amount throws here instead of
        // returning an error.
        if (BigDecimal.ZERO.compareTo(requestCreateOrderVo.getTotalAmount()) >= 0) {
            return BaseResponse.error("订单金额异常");
        }
        // 拦截判断订单是否已存在
        PayBill payBillExist = payBillService.getByOutTradeNo(requestCreateOrderVo.getOutTradeNo());
        // 订单处理
        PayBill payBill;
        String orderViewId;
        // A retried order with the same outTradeNo reuses the stored bill and its platform serial.
        // Alipay therefore sees the same out_trade_no again, and no second bill row or DID_NOT_PAY
        // record is written.
        if (payBillExist != null) {
            //已存在交易订单
            if (payBillExist.getStatus() == 3) {
                // A bill whose status is 3 gets the already-paid error, and no Alipay call is
                // made.
                return BaseResponse.error("已支付成功，请勿重复支付");
            }
            // The stored bill, not the request, supplies the merchant code, channel and trade type
            // used for the config lookup below.
            payBill = payBillExist;
            orderViewId = payBillExist.getDealTradeNo();
        } else {
            //保存订单
            payBill = payBillService.getByCreateOrder(requestCreateOrderVo);
            // 生成平台流水号
            orderViewId = "zz".concat(UniqueKeyGenerator.generateViewId());
            // New orders get a bill built from the request and a fresh platform serial with the
            // fixed prefix shown above.
            log.info("账单内容：{}", payBill.toString());
            // The serial must be set before save so the stored row carries it. queryOrder,
            // closeOrder and the refund paths all send the bill's dealTradeNo to Alipay as
            // out_trade_no, and refundOrder looks the bill up by it.
            payBill.setDealTradeNo(orderViewId);
            payBillService.save(payBill);
            // The first payment record for the serial is DID_NOT_PAY. It is written before any
            // Alipay call, so it exists even if the call later fails.
            paymentRecordsService.saveByBill(orderViewId, requestCreateOrderVo.getServiceCode(), RecordsEnum.DID_NOT_PAY);
            log.info("实例化客户端入参:{}", payBill.toString());
        }
        //获取支付参数
        MchChan mchChan = mchChanService.getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(), payBill.getTradeChannel(),
                payBill.getTradeType());
        // The config is keyed on the bill's merchant code, trade channel and trade type.
        log.info("获取支付参数:{}", mchChan);
        // With no config the method returns null rather than an error response. Callers must
        // handle a null BaseResponse, and a newly saved bill stays in the table.
        if (null == mchChan) {
            return null;
        }
        // The channel's param JSON is mapped onto WxPayParam. Its appId, appPrivateKey,
        // mchPublicKey, appAuthToken and sysServiceProviderId fields carry the Alipay settings
        // used below.
        WxPayParam wxPayParam = JSONObject.toJavaObject(JSONObject.parseObject(mchChan.getParam()), WxPayParam.class);

        // The client uses the configured gateway URL, JSON format, UTF-8 charset and RSA2
        // signatures. The merchant's private key signs requests and the public key checks
        // responses.
        AlipayClient alipayClient = new DefaultAlipayClient(alipayGatewayUrl,
                wxPayParam.getAppId(), wxPayParam.getAppPrivateKey(), "json", "UTF-8", wxPayParam.getMchPublicKey(),
                "RSA2");

        if (null == alipayClient) {
            log.error("=====实例化客户端失败=====");
            redisTemplateService.del(redisKey);
            return BaseResponse.error("实例化客户端失败,商户配置不存在！");
        }
        // The platform serial is passed as the out_trade_no for every pay type. The redis key goes
        // along for the bar-code and fallback branches.
        BaseResponse<String> payResponse = getAliPayResponse(alipayClient, requestCreateOrderVo,
                orderViewId,
                redisKey, payBill, mchChan, wxPayParam);
        // Successful data is reshaped into one JSON object. Bodies that are not a JSON object,
        // such as a precreate QR code string or a page form, fail to parse and are stored whole
        // under the key "form".
        if (payResponse != null && payResponse.isSuccess()) {
            JSONObject jsonObject = null;
            try {
                jsonObject = JSONObject.parseObject(payResponse.getData());
            } catch (Exception e) {
                jsonObject = new JSONObject();
                jsonObject.put("form", payResponse.getData());
            }
            // The caller's outTradeNo and the platform serial are always added, so the caller can
            // match the answer to both numbers.
            jsonObject.put("outTradeNo", requestCreateOrderVo.getOutTradeNo());
            jsonObject.put("dealTradeNo", orderViewId);

            // Only the bar-code branch sets businessCode, when Alipay answers 10003. In that case
            // a code "2" pending response is returned instead of a plain success.
            if (jsonObject.containsKey("businessCode")) {
                return new BaseResponse<>("2", "支付中", jsonObject.toJSONString());
            }

            return BaseResponse.success(jsonObject.toJSONString());
        }
        // Error responses from the dispatch, and a null, are passed back unchanged.
        return payResponse;

    }

    /**
     * 支付宝查询订单
     *
     * @param payBill 订单参数
     * @return
     */
    @Override
    public ResponseQueryOrderVo queryOrder(PayBill payBill) {
        // The result object is filled by exactly one of the branches below. Fields that branch
        // does not set stay null.
        ResponseQueryOrderVo responseQueryOrderVo = new ResponseQueryOrderVo();
        log.info("实例化客户端入参:{}", payBill.toString());
        //获取支付参数
        MchChan mchChan = mchChanService.getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(),
                payBill.getTradeChannel(), payBill.getTradeType());
        // getAlipayClient returns null only when no channel config was found. That case becomes a
        // FAIL reply with no Alipay call.
        AlipayClient alipayClient = getAlipayClient(mchChan);
        if (null == alipayClient) {
            log.error("=====实例化客户端失败=====");
            responseQueryOrderVo.setReturnCode("FAIL");
            responseQueryOrderVo.setReturnMsg("实例化客户端失败,商户配置不存在！");
            return responseQueryOrderVo;
        }
        // The param is parsed again here only to read the app auth token.
        WxPayParam wxPayParam = JSONObject.toJavaObject(JSONObject.parseObject(mchChan.getParam()), WxPayParam.class);

        AlipayTradeQueryRequest alipayTradeQueryRequest = new AlipayTradeQueryRequest();
        // app_auth_token is added only when the config has a non-blank token. This is how Alipay's
        // third-party app authorization lets the call act for the authorized merchant.
        if (!StringUtils.isBlank(wxPayParam.getAppAuthToken())) {
            alipayTradeQueryRequest.putOtherTextParam("app_auth_token", wxPayParam.getAppAuthToken());
        }
        AlipayTradeQueryModel model = new AlipayTradeQueryModel();
        // The query uses the platform serial that was sent as out_trade_no at creation, plus
        // Alipay's trade number when the bill already holds one.
        model.setOutTradeNo(payBill.getDealTradeNo());
        model.setTradeNo(payBill.getTradeNo());
        alipayTradeQueryRequest.setBizModel(model);
        log.info("支付宝查询订单的请求参数：{}", JSON.toJSONString(alipayTradeQueryRequest));

        AlipayTradeQueryResponse tradeQueryResponse = null;
        try {
            tradeQueryResponse = alipayClient.execute(alipayTradeQueryRequest);
            log.info("支付宝查询订单信息成功,返回的数据为{}", JSON.toJSONString(tradeQueryResponse));
            // Only gateway code 10000 with trade status TRADE_SUCCESS counts as paid. Any other
            // status, such as WAIT_BUYER_PAY, maps to FAIL with Alipay's sub message.
            if ("10000".equals(tradeQueryResponse.getCode())) {
                if ("TRADE_SUCCESS".equals(tradeQueryResponse.getTradeStatus())) {
                    //表示交易已经成功
                    responseQueryOrderVo.setReturnCode("SUCCESS");
                    responseQueryOrderVo.setReturnMsg(tradeQueryResponse.getMsg());
                    responseQueryOrderVo.setResultCode("SUCCESS");
                    responseQueryOrderVo.setResultMsg("SUCCESS");
                    responseQueryOrderVo.setTradeNo(tradeQueryResponse.getTradeNo());
                    responseQueryOrderVo.setOutTradeNo(tradeQueryResponse.getOutTradeNo());
                    // openid carries the buyer's Alipay logon id, and dealTradeNo is Alipay's echo
                    // of the out_trade_no, which is the platform serial.
                    responseQueryOrderVo.setOpenid(tradeQueryResponse.getBuyerLogonId());
                    responseQueryOrderVo.setTradeState(tradeQueryResponse.getTradeStatus());
                    responseQueryOrderVo.setDealTradeNo(tradeQueryResponse.getOutTradeNo());
                    responseQueryOrderVo.setPayTime(tradeQueryResponse.getSendPayDate());
                } else {
                    //交易未成功
                    responseQueryOrderVo.setReturnCode("FAIL");
                    responseQueryOrderVo.setReturnMsg(tradeQueryResponse.getMsg());
                    responseQueryOrderVo.setResultCode("FAIL");
                    responseQueryOrderVo.setResultMsg(tradeQueryResponse.getSubMsg());
                }
            } else {
                //查询未成功
                responseQueryOrderVo.setReturnCode("FAIL");
                // A code other than 10000 means the query itself failed. Both return and result
                // codes become FAIL.
                responseQueryOrderVo.setReturnMsg(tradeQueryResponse.getMsg());
                responseQueryOrderVo.setResultCode("FAIL");
                responseQueryOrderVo.setResultMsg(tradeQueryResponse.getSubMsg());
            }
        } catch (AlipayApiException e) {
            // On an SDK exception only the return fields are set, so tradeState stays null.
            // refundOrder reads a null tradeState as "not TRADE_SUCCESS".
            log.error("支付宝查询订单信息失败！原因{},异常信息:{}", e.getErrMsg(), e);
            responseQueryOrderVo.setReturnCode("FAIL");
            responseQueryOrderVo.setReturnMsg(e.getErrMsg());
        }
        return responseQueryOrderVo;
    }

    /**
     * 支付宝退款
     *
     * @param requestRefundOrderVo 退款入参
     * @return
     */
    @Override
    public BaseResponse<String> refundOrder(RequestRefundOrderVo requestRefundOrderVo) {
        // Steps in order: profit sharing check, bill lookup, refund number choice, Alipay refund
        // call, outcome recording, bill update or insert, and an optional synchronous
        // notification.
        log.info("支付宝退款的入参：{}", requestRefundOrderVo.toString());
        //查询分账方退款
        ProfitSharingRecord queryProfitSharingRecord = new ProfitSharingRecord();
        // This probe matches the order's Alipay profit sharing rows whose result status is the
        // success code.
        queryProfitSharingRecord.setOutTradeNo(requestRefundOrderVo.getOutTradeNo());
        queryProfitSharingRecord.setProfitSharingType(ProfitSharingEnums.ProfitSharingTypeEnum.ALIPAY_PROFIT_SHARING.getProfitSharingTypeId());
        queryProfitSharingRecord.setProfitSharingResultStatus(ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_SUCCESS.getProfitSharingStatusCode());
        QueryWrapper<ProfitSharingRecord> queryWrapper = new QueryWrapper<>(queryProfitSharingRecord);
        List<ProfitSharingRecord> profitSharingRecords = profitSharingRecordMapper.selectList(queryWrapper);
        // This is true only when the order has an Alipay profit sharing record that ended in
        // success. Only then are refund states written to the profit sharing table.
        boolean checkResult = !profitSharingRecords.isEmpty();
        //保存分账当前分账状态
        ProfitSharingRecord saveProfitSharingRecord = new ProfitSharingRecord();
        // A REFUND_DEFAULT row with the full request as JSON is inserted before Alipay is called.
        // The attempt is therefore stored even if the call below throws.
        if (checkResult) {
            saveProfitSharingRecord.setProfitSharingResultStatus(ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_REFUND_DEFAULT.getProfitSharingStatusCode());
            saveProfitSharingRecord.setProfitSharingType(ProfitSharingEnums.ProfitSharingTypeEnum.ALIPAY_PROFIT_SHARING.getProfitSharingTypeId());
            saveProfitSharingRecord.setOutTradeNo(requestRefundOrderVo.getOutTradeNo());
            saveProfitSharingRecord.setProfitSharingOperatingData(JSONObject.toJSONString(requestRefundOrderVo));
            profitSharingRecordMapper.insert(saveProfitSharingRecord);
        }
        // Only AlipayApiException is caught and turned into an error response. Other exceptions
        // propagate to the caller.
        try {
            boolean firstRefund = true;
            // 先查询流水
            PayBill payBill = payBillService.getByDealTradeNo(requestRefundOrderVo.getDealTradeNo());
            // The refund number starts as the request's outTradeNo. If it equals the bill's
            // outTradeNo, a generated id replaces it. For example, request "A1" against bill "A1"
            // gets a new id, while request "R7" against bill "A1" is sent as "R7".
            String refundNo = requestRefundOrderVo.getOutTradeNo();
            if (refundNo.equals(payBill.getOutTradeNo())) {
                refundNo = UniqueKeyGenerator.generateViewId();
            }
            // A bill that already holds an outRefundNo has been refunded before. This flag later
            // picks update versus insert.
            if (payBill.getOutRefundNo() != null) {
                firstRefund = false;
            }
            String tradeType = payBill.getTradeType();
            // 获取配置信息
            MchChan mchChan = mchChanService.getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(), payBill.getTradeChannel(), tradeType);
            // A missing config returns an error here, but the REFUND_DEFAULT profit sharing row
            // inserted above remains.
            AlipayClient alipayClient = getAlipayClient(mchChan);
            if (null == alipayClient) {
                log.error("=====实例化客户端失败=====");
                return BaseResponse.error("实例化客户端失败,商户配置不存在！");
            }
            WxPayParam wxPayParam = JSONObject.toJavaObject(JSONObject.parseObject(mchChan.getParam()), WxPayParam.class);
            AlipayTradeRefundRequest alipayTradeRefundRequest = new AlipayTradeRefundRequest();
            if (!StringUtils.isBlank(wxPayParam.getAppAuthToken())) {
                alipayTradeRefundRequest.putOtherTextParam("app_auth_token", wxPayParam.getAppAuthToken());
            }
            // Biz content is a plain map: both trade numbers, the requested amount, a fixed
            // reason, and the chosen refund number as out_request_no.
            Map<String, Object> map = new HashMap<>();
            map.put("out_trade_no", payBill.getDealTradeNo());
            map.put("trade_no", payBill.getTradeNo());
            map.put("refund_amount",requestRefundOrderVo.getRefundAmount());
            map.put("refund_reason","商品退款");
            map.put("out_request_no",refundNo);
            // Refund notifications from Alipay are sent to the configured returnUrl.
            alipayTradeRefundRequest.setNotifyUrl(returnUrl);
            alipayTradeRefundRequest.setBizContent(JSONObject.toJSONString(map));
            log.info("支付宝退款的请求参数：{}", JSON.toJSONString(alipayTradeRefundRequest));
            AlipayTradeRefundResponse tradeRefundResponse = alipayClient.execute(alipayTradeRefundRequest);
            // The outcome is written only for orders with successful profit sharing. Success gives
            // REFUND_PROCESSING with Alipay's msg. Anything else gives REFUND_FAIL with the sub
            // code and sub message. The same object is then inserted again carrying that outcome.
            if (checkResult) {
                if(Objects.nonNull(tradeRefundResponse)&&tradeRefundResponse.isSuccess()){
                    saveProfitSharingRecord.setProfitSharingResultStatus(ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_REFUND_PROCESSING.getProfitSharingStatusCode());
                    saveProfitSharingRecord.setProfitSharingResultMsg(tradeRefundResponse.getMsg());
                }else {
                    saveProfitSharingRecord.setProfitSharingResultStatus(ProfitSharingEnums.ProfitSharingResultStatusCodeEnum.PROFIT_SHARING_REFUND_FAIL.getProfitSharingStatusCode());
                    saveProfitSharingRecord.setProfitSharingResultMsg(tradeRefundResponse.getSubMsg());
                    saveProfitSharingRecord.setProfitSharingErrorCode(tradeRefundResponse.getSubCode());
                }
                profitSharingRecordMapper.insert(saveProfitSharingRecord);
            }
            log.info("支付宝退款的返回参数：{}", JSON.toJSONString(tradeRefundResponse));
            // A REFUND payment record under the chosen refund number is saved before success is
            // checked, so it exists for failed refunds too.
            paymentRecordsService.saveByRefundBill(payBill.getDealTradeNo(), payBill.getServiceCode(), RecordsEnum.REFUND, refundNo);
            // A failed refund logs Alipay's sub message but returns the main msg to the caller.
            if(!tradeRefundResponse.isSuccess()){
                log.info("申请退款失败:{}",tradeRefundResponse.getSubMsg());
                return BaseResponse.error("申请退款失败" + tradeRefundResponse.getMsg());
            }
            PayBill refundBill = payBill;
            // 通知修改状态
            String fundChange = tradeRefundResponse.getFundChange();
            // The trade is queried again right after the refund. flag is true only while Alipay
            // still reports TRADE_SUCCESS, and a failed query leaves it false.
            ResponseQueryOrderVo responseQueryOrderVo = queryOrder(payBill);
            boolean flag = false;
            if ("TRADE_SUCCESS".equals(responseQueryOrderVo.getTradeState())) {
                flag = true;
            }
            // Example: an F2FPAY bill, fund change "Y", and a trade Alipay no longer reports as
            // TRADE_SUCCESS give synNotify true, so the status becomes HAVE_A_REFUND. If the trade
            // were still TRADE_SUCCESS, the status would be REFUNDING.
            if (synNotify(tradeType, fundChange, flag)) {
                refundBill.setStatus(OrderStatusEnum.HAVE_A_REFUND.getValue());
            } else {
                refundBill.setStatus(OrderStatusEnum.REFUNDING.getValue());
            }
            // The refunded amount comes from Alipay's refund_fee string. For example, "10.00"
            // becomes 10.00.
            refundBill.setRefundAmount(new BigDecimal(tradeRefundResponse.getRefundFee()));
            refundBill.setRefundTime(tradeRefundResponse.getGmtRefundPay());
            refundBill.setRefundNotifyUrl(requestRefundOrderVo.getRefundNotifyUrl());
            // refundBill is the same object as payBill, not a copy. These setters therefore also
            // change payBill, which later code reads.
            refundBill.setOutRefundNo(refundNo);
            // 第一次退款则更新
            if (firstRefund) {
                // Only the first refund overwrites the bill row. Later refunds are saved as a new
                // row.
                payBillService.update(refundBill);
            } else {
                // Clearing the id makes save insert a new row with the same serial and the new
                // refund fields. The first bill row is left as it was.
                refundBill.setId(null);
                payBillService.save(refundBill);
            }
            // 授权码付款且同步
            if (synNotify(tradeType, fundChange, flag)) {
                // The same synNotify inputs are checked again, so this branch runs exactly when
                // the status above was set to HAVE_A_REFUND. The refund is then reported to the
                // business service right away.
                ResponseRefundNotifyRestVo responseRefundNotifyRestVo = new ResponseRefundNotifyRestVo();
                responseRefundNotifyRestVo.setReturnCode("trade_status_sync");
                responseRefundNotifyRestVo.setReturnMsg("TRADE_FINISHED");
                // The error code fields are sent as empty strings instead of null. Every field the
                // signing helper reads then has a value.
                responseRefundNotifyRestVo.setErrCode("");
                responseRefundNotifyRestVo.setErrCodeDes("");
                responseRefundNotifyRestVo.setPayChannel(payBill.getTradeChannel());
                responseRefundNotifyRestVo.setServiceCode(payBill.getServiceCode());
                responseRefundNotifyRestVo.setOutTradeNo(payBill.getOutTradeNo());
                responseRefundNotifyRestVo.setDealTradeNo(payBill.getDealTradeNo());
                responseRefundNotifyRestVo.setRefundNo(refundNo);
                responseRefundNotifyRestVo.setTotalAmount(payBill.getDealAmount());
                responseRefundNotifyRestVo.setMchCode(payBill.getMchCode());
                responseRefundNotifyRestVo.setRefundMoney(requestRefundOrderVo.getRefundAmount());
                // attach and remake are copied only when they hold non-blank text.
                if (null != payBill.getServiceCode() && !"".equals(payBill.getServiceCode().trim())) {
                    responseRefundNotifyRestVo.setAttach(payBill.getServiceCode());
                }
                if (null != payBill.getRemake() && !"".equals(payBill.getRemake().trim())) {
                    responseRefundNotifyRestVo.setRemake(payBill.getRemake());
                }
                responseRefundNotifyRestVo.setRefundTime(new Date());
                // The application row found by the bill's merchant code supplies the applyId sent
                // in the message and the key used to sign it.
                PayApply payApply = payApplyService.getByApplyCode(payBill.getMchCode());
                responseRefundNotifyRestVo.setApplyId(payApply.getApplyId());
                responseRefundNotifyRestVo.setOutRefundNo(refundNo);
                // The sign covers the key/value map read from the message at this point. Every
                // other field must be set before it, and any later change would no longer match
                // the sign.
                Map<String, String> signMap = SignUtil.getKeyAndValue(responseRefundNotifyRestVo);
                String sign = SignUtil.createSign(signMap, payApply.getApplyKey());
                responseRefundNotifyRestVo.setSign(sign);
                // The REFUND_IN_THE_CALLBACK record is written before the notification is sent.
                paymentRecordsService.saveByBill(payBill.getDealTradeNo(), payBill.getServiceCode(),
                        RecordsEnum.REFUND_IN_THE_CALLBACK);
                log.info("【支付宝】退款回调业务服务数据{}", responseRefundNotifyRestVo.toString());
                // The message goes out with the type "refund" and the signed object as its JSON
                // body.
                notifyServiceImpl.notify("refund", JSON.toJSONString(responseRefundNotifyRestVo));
            }
            // Success is returned whether the bill ended as HAVE_A_REFUND or REFUNDING. A
            // REFUNDING bill relies on later notifications or queries to reach its final state.
            return BaseResponse.success("申请退款成功");
        } catch (AlipayApiException e) {
            log.error("支付宝退款申请失败！原因:{},异常信息:{}", e.getErrMsg(), e);
            return BaseResponse.error("申请退款失败" + e.getErrMsg());
        }
    }

    /**
     * 支付宝查询退款：
     * 根据业务流水查出商户配置，调用支付宝退款查询接口，并将返回数据转换后返回
     *
     * @param requestQueryRefundOrderVo 退款入参
     * @param payBill
     * @return
     */
    @Override
    public ResponseQueryRefundOrderVo queryRefundOrder(RequestQueryRefundOrderVo requestQueryRefundOrderVo, PayBill payBill) {
        // Queries one refund of a trade and maps Alipay's answer into the refund query VO.
        ResponseQueryRefundOrderVo responseQueryRefundOrderVo = new ResponseQueryRefundOrderVo();
        //获取支付参数
        MchChan mchChan = mchChanService.getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(),
                payBill.getTradeChannel(), payBill.getTradeType());
        // No channel config means no client, and a FAIL reply is returned without calling Alipay.
        AlipayClient alipayClient = getAlipayClient(mchChan);
        if (null == alipayClient) {
            log.error("=====实例化客户端失败=====");
            responseQueryRefundOrderVo.setReturnCode("FAIL");
            responseQueryRefundOrderVo.setReturnMsg("实例化客户端失败,商户配置不存在！");
            return responseQueryRefundOrderVo;
        }
        AlipayTradeFastpayRefundQueryRequest alipayRefundQueryRequest = new AlipayTradeFastpayRefundQueryRequest();
        AlipayTradeFastpayRefundQueryModel model = new AlipayTradeFastpayRefundQueryModel();
        // The trade number comes from the request, while out_trade_no and out_request_no come from
        // the given bill. The bill row passed in therefore decides which refund is queried when an
        // order has several refund rows.
        model.setTradeNo(requestQueryRefundOrderVo.getTradeNo());
        model.setOutTradeNo(payBill.getDealTradeNo());
        model.setOutRequestNo(payBill.getOutRefundNo());
        alipayRefundQueryRequest.setBizModel(model);

        WxPayParam wxPayParam = JSONObject.toJavaObject(JSONObject.parseObject(mchChan.getParam()), WxPayParam.class);
        if (!StringUtils.isBlank(wxPayParam.getAppAuthToken())) {
            alipayRefundQueryRequest.putOtherTextParam("app_auth_token", wxPayParam.getAppAuthToken());
        }
        log.info("支付宝查询退款订单的请求参数：{}", JSON.toJSONString(alipayRefundQueryRequest));

        AlipayTradeFastpayRefundQueryResponse refundQueryResponse = null;
        try {
            refundQueryResponse = alipayClient.execute(alipayRefundQueryRequest);
            log.info("支付宝查询退款订单信息成功,返回的数据为{}", JSON.toJSONString(refundQueryResponse));
            // isSuccess false gives a fixed failure message. isSuccess true with a code other than
            // 10000 gives FAIL with Alipay's sub message.
            if (refundQueryResponse.isSuccess()) {
                if ("10000".equals(refundQueryResponse.getCode())) {
                    //查询成功
                    responseQueryRefundOrderVo.setReturnCode("SUCCESS");
                    responseQueryRefundOrderVo.setReturnMsg(refundQueryResponse.getMsg());
                    responseQueryRefundOrderVo.setSubCode("SUCCESS");
                    responseQueryRefundOrderVo.setSubMsg("SUCCESS");
                    responseQueryRefundOrderVo.setOutTradeNo(refundQueryResponse.getOutTradeNo());
                    responseQueryRefundOrderVo.setTradeNo(refundQueryResponse.getTradeNo());
                    // Amounts arrive as strings and become BigDecimal only when present. For
                    // example, "5.00" becomes 5.00 and a missing value stays null.
                    responseQueryRefundOrderVo.setTotalAmount(refundQueryResponse.getTotalAmount() == null ? null : new BigDecimal(refundQueryResponse.getTotalAmount()));
                    responseQueryRefundOrderVo.setRefundAmount(refundQueryResponse.getRefundAmount() == null ? null : new BigDecimal(refundQueryResponse.getRefundAmount()));
                    // The refund time is formatted as yyyy-MM-dd HH:mm:ss with a new formatter
                    // each call, so no formatter is shared between threads.
                    responseQueryRefundOrderVo.setGmtRefundPay(refundQueryResponse.getGmtRefundPay() == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(refundQueryResponse.getGmtRefundPay()));
                } else {
                    //查询未成功
                    responseQueryRefundOrderVo.setReturnCode("FAIL");
                    responseQueryRefundOrderVo.setReturnMsg(refundQueryResponse.getMsg());
                    responseQueryRefundOrderVo.setSubCode("FAIL");
                    responseQueryRefundOrderVo.setSubMsg(refundQueryResponse.getSubMsg());
                }
            } else {
                //接口调用失败
                responseQueryRefundOrderVo.setReturnCode("FAIL");
                responseQueryRefundOrderVo.setReturnMsg("调用支付宝退款的查询的接口失败");
            }
        } catch (AlipayApiException e) {
            // On an SDK exception only the return code and message are set. The sub fields stay
            // null.
            log.error("支付宝查询退款订单信息失败！原因:{},异常信息:{}", e.getErrMsg(), e);
            responseQueryRefundOrderVo.setReturnCode("FAIL");
            responseQueryRefundOrderVo.setReturnMsg(e.getErrMsg());

        }
        return responseQueryRefundOrderVo;
    }

    /**
     * 支付宝关闭交易：
     * 根据业务流水查出商户配置，调用支付宝关闭交易接口，并将返回数据转换后返回
     *
     * @param payBill
     * @return
     */
    @Override
    public ResponseCloseOrderVo closeOrder(PayBill payBill) {
        // Closes an unpaid trade at Alipay, found by the platform serial of the given bill.
        ResponseCloseOrderVo responseCloseOrderVo = new ResponseCloseOrderVo();
        //获取支付参数
        MchChan mchChan = mchChanService.getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(),
                payBill.getTradeChannel(), payBill.getTradeType());
        // A missing config gives a FAIL result code before any remote call.
        AlipayClient alipayClient = getAlipayClient(mchChan);
        if (null == alipayClient) {
            log.error("=====实例化客户端失败=====");
            responseCloseOrderVo.setResultCode("FAIL");
            responseCloseOrderVo.setResultMsg("实例化客户端失败,商户配置不存在！");
            return responseCloseOrderVo;
        }
        AlipayTradeCloseModel alipayTradeCloseModel = new AlipayTradeCloseModel();

        // 商家订单号和支付宝的订单号必须二选1
        alipayTradeCloseModel.setOutTradeNo(payBill.getDealTradeNo());
        // The param is parsed here only for the app auth token.
        WxPayParam wxPayParam = JSONObject.toJavaObject(JSONObject.parseObject(mchChan.getParam()), WxPayParam.class);
        AlipayTradeCloseRequest tradeCloseRequest = new AlipayTradeCloseRequest();
        tradeCloseRequest.setBizModel(alipayTradeCloseModel);

        if (!StringUtils.isBlank(wxPayParam.getAppAuthToken())) {
            tradeCloseRequest.putOtherTextParam("app_auth_token", wxPayParam.getAppAuthToken());
        }
        try {
            log.info("支付宝关闭订单交易请求参数：{}", JSON.toJSONString(tradeCloseRequest));
            AlipayTradeCloseResponse tradeCloseResponse = alipayClient.execute(tradeCloseRequest);
            log.info("支付宝关闭交易订单返回参数：{}", JSON.toJSONString(tradeCloseResponse));
            // On success the result code is Alipay's own code, such as "10000", not "SUCCESS". On
            // failure it is Alipay's sub code, and on an SDK exception it is "FAIL".
            if (tradeCloseResponse.isSuccess()) {
                responseCloseOrderVo.setResultCode(tradeCloseResponse.getCode());
                responseCloseOrderVo.setResultMsg(tradeCloseResponse.getMsg());
                responseCloseOrderVo.setOutTradeNo(tradeCloseResponse.getOutTradeNo());
                responseCloseOrderVo.setTradeNo(tradeCloseResponse.getTradeNo());
            } else {
                responseCloseOrderVo.setResultCode(tradeCloseResponse.getSubCode());
                responseCloseOrderVo.setResultMsg(tradeCloseResponse.getSubMsg());
            }
        } catch (AlipayApiException e) {
            log.error("支付宝关闭订单失败！原因:{},异常信息:{}", e.getErrMsg(), e);
            responseCloseOrderVo.setResultCode("FAIL");
            responseCloseOrderVo.setResultMsg(e.getErrMsg());
        }
        return responseCloseOrderVo;
    }

    /**
     * 支付宝付款码订单
     *
     * @param qrCodeCreateOrderVo
     * @return
     */
    @Override
    public BaseResponse<String> qrCode(RequestQrCodeCreateOrderVo qrCodeCreateOrderVo) throws IOException {

        return null;
    }

    /**
     * 支付宝付款码判断是否被扫
     *
     * @param orderVo
     * @return
     */
    @Override
    public BaseResponse<String> qrIsSwept(RequestQrIsSweptCreateOrderVo orderVo) throws IOException {
        return null;
    }

    /**
     * 支付宝下载账单
     *
     * @param requestDownloadVoTmp 下载入参
     * @return BaseResponse
     */
    @Override
    public BaseResponse downLoadBill(RequestDownloadVo requestDownloadVoTmp) {
        // Asks Alipay for the download URL of a trade bill. The file itself is not fetched here.
        log.info("支付宝下载账单的入参：{}", requestDownloadVoTmp.toString());
        // This lookup takes merchant code and channel with no trade type, and returns the parsed
        // parameters directly.
        WxPayParam wxPayParam = mchChanService.getMchChanByMchIdAndChanId(requestDownloadVoTmp.getMchCode(),
                requestDownloadVoTmp.getPayChannel(), null);
        if (null == wxPayParam) {
            return BaseResponse.error("商户配置不存在");
        }
        log.info("=======实例化客户端========");
        AlipayClient alipayClient = new DefaultAlipayClient(alipayGatewayUrl, wxPayParam.getAppId(),
                wxPayParam.getAppPrivateKey(), "json", "UTF-8", wxPayParam.getMchPublicKey(),
                "RSA2");
        AlipayDataDataserviceBillDownloadurlQueryRequest alipayBillDownloadRequest = new AlipayDataDataserviceBillDownloadurlQueryRequest();
        if (!StringUtils.isBlank(wxPayParam.getAppAuthToken())) {
            alipayBillDownloadRequest.putOtherTextParam("app_auth_token", wxPayParam.getAppAuthToken());
        }
        AlipayDataDataserviceBillDownloadurlQueryModel model = new AlipayDataDataserviceBillDownloadurlQueryModel();
        // The bill date from the request is passed through unchanged, and the bill type is fixed
        // to trade.
        model.setBillDate(requestDownloadVoTmp.getBillDate());
        //账单类型：交易账单
        model.setBillType("trade");
        alipayBillDownloadRequest.setBizModel(model);
        log.info("下载账单请求参数:{}", JSON.toJSONString(alipayBillDownloadRequest));
        AlipayDataDataserviceBillDownloadurlQueryResponse downloadurlQueryResponse = null;
        try {
            downloadurlQueryResponse = alipayClient.execute(alipayBillDownloadRequest);
            log.info("下载账单返回参数:{}", JSON.toJSONString(downloadurlQueryResponse));
        } catch (AlipayApiException e) {
            log.error("下载支付宝付账单失败！原因:{},异常信息:{}", e.getErrMsg(), e);
            return BaseResponse.error("支付宝下载账单失败" + e.getErrMsg());
        }
        // The whole Alipay response is wrapped without checking its code. The caller reads the
        // download URL, or Alipay's error, from it.
        return BaseResponse.success(downloadurlQueryResponse);
    }

    /**
     * 获取支付宝Client
     *
     * @return
     */
    private AlipayClient getAlipayClient(MchChan mchChan) {
        // Shared client factory for the query, refund, refund query and close paths.
        log.info("获取支付参数:{}", mchChan);
        // A null config yields a null client, which each caller turns into its own FAIL or error
        // reply.
        if (null == mchChan) {
            return null;
        }
        WxPayParam wxPayParam = JSONObject.toJavaObject(JSONObject.parseObject(mchChan.getParam()), WxPayParam.class);
        // The settings here are the same as in createOrder: gateway URL, JSON, UTF-8, RSA2, and
        // the app id and keys from the channel param.
        return new DefaultAlipayClient(alipayGatewayUrl,
                wxPayParam.getAppId(),
                wxPayParam.getAppPrivateKey(), "json", "UTF-8", wxPayParam.getMchPublicKey(), "RSA2");
    }


    /**
     * 按支付方式调用支付宝下单：小程序、APP、电脑网页、当面付扫码、当面付条码、手机网站
     */
    private BaseResponse<String> getAliPayResponse(AlipayClient alipayClient,
                                                   RequestCreateOrderVo requestCreateOrderVo,
                                                   String orderViewId,
                                                   String redisKey,
                                                   PayBill payBill,
                                                   MchChan mchChan,
                                                   WxPayParam wxPayParam) {
        // This business object is used only by the bar-code branch, which takes its prepared
        // request.
        PayCreateOrderBO createOrderBO = new PayCreateOrderBO(requestCreateOrderVo, notifyUrl, returnUrl, orderViewId);
        // result is read only at the end, after the fallback branch.
        String result = null;
        //支付宝小程序支付
        if (requestCreateOrderVo.getPayType().equals(AliPayTradeTypeEnum.JSAPI.getDisplay())) {
            // The mini-program branch creates the trade server-side for the buyer id given in
            // userSign. It returns Alipay's raw response body on success, or its msg on failure.
            AlipayTradeCreateRequest request = new AlipayTradeCreateRequest();
            request.setNotifyUrl(notifyUrl);
            AlipayTradeCreateModel model = new AlipayTradeCreateModel();
            model.setOutTradeNo(orderViewId);
            model.setTotalAmount(requestCreateOrderVo.getTotalAmount().toString());
            model.setSubject(requestCreateOrderVo.getProductInfo());
            model.setBuyerId(requestCreateOrderVo.getUserSign());
            // The body holds a JSON string of service code, application code and pay type. A blank
            // applyCode falls back to mchCode. The same value is used in every branch that sends
            // one.
            model.setBody(MapToJsonUtils
                    .mapInitAndToJsonString(requestCreateOrderVo.getServiceCode(),
                            StringUtils.isBlank(requestCreateOrderVo.getApplyCode()) ?
                                    requestCreateOrderVo.getMchCode() :
                                    requestCreateOrderVo.getApplyCode(),
                            requestCreateOrderVo.getPayType()));
            //集成第三方的参数
            ExtendParams extendParams = new ExtendParams();
            // This branch always sets the service provider id from the channel param. The APP and
            // WAP branches take it from the channel's merchantsMark, and only when an app auth
            // token exists.
            extendParams.setSysServiceProviderId(wxPayParam.getSysServiceProviderId());
            model.setExtendParams(extendParams);
            request.setBizModel(model);
            if (!StringUtils.isBlank(wxPayParam.getAppAuthToken())) {
                request.putOtherTextParam("app_auth_token", wxPayParam.getAppAuthToken());
            }
            try {
                AlipayTradeCreateResponse response = alipayClient.execute(request);
                log.info("支付宝小程序支付返回:{}", JSONObject.toJSONString(response));
                if (response.isSuccess()) {
                    return BaseResponse.success(response.getBody());
                }
                return BaseResponse.error(response.getMsg());
            } catch (AlipayApiException e) {
                log.error("支付宝小程序支付失败！订单号：{},原因:{},异常:{}", orderViewId, e.getErrMsg(), e);
                return BaseResponse.error("支付宝小程序下单失败" + e.getErrMsg());
            }

        } else if (requestCreateOrderVo.getPayType().equals(AliPayTradeTypeEnum.APP.getDisplay())) {//支付宝APP支付
            // The APP branch uses sdkExecute, which signs an order string locally for the client
            // SDK instead of calling the gateway. The body returned is that signed string.
            log.info("-------------此订单为APP支付--------------");
            AlipayTradeAppPayRequest alipayTradeAppPayRequest = new AlipayTradeAppPayRequest();
            // SDK 已经封装掉了公共参数，这里只需要传入业务参数
            AlipayTradeAppPayModel model = new AlipayTradeAppPayModel();
            model.setSubject(requestCreateOrderVo.getProductInfo());
            model.setOutTradeNo(orderViewId);
            model.setTotalAmount(requestCreateOrderVo.getTotalAmount().toString());
            // The same service/application/pay-type JSON goes in passback params, which Alipay
            // returns with its notifications.
            model.setPassbackParams(MapToJsonUtils
                    .mapInitAndToJsonString(requestCreateOrderVo.getServiceCode(),
                            StringUtils.isBlank(requestCreateOrderVo.getApplyCode()) ?
                                    requestCreateOrderVo.getMchCode() :
                                    requestCreateOrderVo.getApplyCode(),
                            requestCreateOrderVo.getPayType()));
            //集成第三方的参数
            if (!StringUtils.isBlank(wxPayParam.getAppAuthToken())) {
                // The token and the provider id go together. Without a token, neither is sent.
                alipayTradeAppPayRequest.putOtherTextParam("app_auth_token", wxPayParam.getAppAuthToken());
                ExtendParams extendParams = new ExtendParams();
                extendParams.setSysServiceProviderId(mchChan.getMerchantsMark());
                model.setExtendParams(extendParams);
            }
            /**
             * 添加订单的超时信息
             */
            Date timeExpire = DateUtils.dateAddMinutes(new Date(), 35);
            // The expiry is 35 minutes after now, formatted to the minute. For example, a call at
            // 14:20:45 gives 14:55.
            model.setTimeExpire(DateUtils.dateToString(timeExpire, "yyyy-MM-dd HH:mm"));

            alipayTradeAppPayRequest.setBizModel(model);
            alipayTradeAppPayRequest.setNotifyUrl(notifyUrl);
            log.info("支付宝下单的请求参数：{}", JSON.toJSONString(alipayTradeAppPayRequest));
            AlipayTradeAppPayResponse alipayTradeAppPayResponse = null;
            try {
                alipayTradeAppPayResponse = alipayClient.sdkExecute(alipayTradeAppPayRequest);
                log.info("支付宝下单的返回参数：{}", JSON.toJSONString(alipayTradeAppPayResponse));
                String responseBody = alipayTradeAppPayResponse.getBody();
                return BaseResponse.success(responseBody);
            } catch (AlipayApiException e) {
                log.error("支付宝支付失败！订单号：{},原因:{},异常:{}", orderViewId, e.getErrMsg(), e);
                return BaseResponse.error("支付宝下单失败" + e.getErrMsg());
            }

        } else if (requestCreateOrderVo.getPayType().equals(AliPayTradeTypeEnum.PAGE.getDisplay())) {//电脑网页支付支付宝
            // The page branch uses pageExecute, which builds the page form locally. After paying,
            // the buyer goes back to the configured returnUrl.
            log.info("-------------此订单为电脑网页支付--------------");
            AlipayTradePagePayRequest alipayRequest = new AlipayTradePagePayRequest();
            //在公共参数中设置回跳和通知地址
            //回调地址, HTTP/HTTPS开头字符串
            alipayRequest.setReturnUrl(returnUrl);
            //服务器异步通知页面路径 HTTP/HTTPS开头字符串
            alipayRequest.setNotifyUrl(notifyUrl);
            Map<String, Object> map = new HashMap<>();
            //商户订单号,64个字符以内、可包含字母、数字、下划线且需保证在商户端不重复
            map.put("out_trade_no", orderViewId);
            //销售产品码，商家和支付宝签约的产品码
            map.put("product_code","FAST_INSTANT_TRADE_PAY");
            //订单总金额，单位为元，精确到小数点后两位，取值范围[0.01,100000000]
            map.put("total_amount",requestCreateOrderVo.getTotalAmount().toString());
            //订单标题
            map.put("subject",requestCreateOrderVo.getProductInfo());
            //订单描述信息
            map.put("body", MapToJsonUtils
                    .mapInitAndToJsonString(requestCreateOrderVo.getServiceCode(),
                            StringUtils.isBlank(requestCreateOrderVo.getApplyCode()) ?
                                    requestCreateOrderVo.getMchCode() :
                                    requestCreateOrderVo.getApplyCode(),
                            requestCreateOrderVo.getPayType()));
            // The map is serialized as biz content, so its keys must be Alipay's field names.
            alipayRequest.setBizContent(JSON.toJSONString(map));
            try {
                AlipayTradePagePayResponse response = alipayClient.pageExecute(alipayRequest);
                log.info("支付宝下单的返回参数：{}", JSON.toJSONString(response));
                String responseBody = response.getBody();
                return BaseResponse.success(responseBody);
            } catch (AlipayApiException e) {
                log.error("支付宝支付失败！订单号：{},原因:{},异常:{}", orderViewId, e.getErrMsg(), e);
                return BaseResponse.error("支付宝下单失败" + e.getErrMsg());
            }
        } else if (requestCreateOrderVo.getPayType().equals(AliPayTradeTypeEnum.F2FPRECREATE.getDisplay())) {
            // The precreate branch asks Alipay for a QR code that the buyer scans. The trade times
            // out after 90 minutes.
            log.info("-------------此订单为当面付-扫码-支付--------------");
            AlipayTradePrecreateRequest alipayRequest = new AlipayTradePrecreateRequest();
            //在公共参数中设置回跳和通知地址
            //回调地址, HTTP/HTTPS开头字符串
            alipayRequest.setReturnUrl(returnUrl);
            //服务器异步通知页面路径 HTTP/HTTPS开头字符串
            alipayRequest.setNotifyUrl(notifyUrl);

            Map<String, Object> map = new HashMap<>();
            //商户订单号,64个字符以内、可包含字母、数字、下划线且需保证在商户端不重复
            map.put("out_trade_no", orderViewId);
            //订单总金额，单位为元，精确到小数点后两位，取值范围[0.01,100000000]
            map.put("total_amount",requestCreateOrderVo.getTotalAmount().toString());
            //订单标题
            map.put("subject",requestCreateOrderVo.getProductInfo());
            //订单描述信息
            map.put("body", MapToJsonUtils
                    .mapInitAndToJsonString(requestCreateOrderVo.getServiceCode(),
                            StringUtils.isBlank(requestCreateOrderVo.getApplyCode()) ?
                                    requestCreateOrderVo.getMchCode() :
                                    requestCreateOrderVo.getApplyCode(),
                            requestCreateOrderVo.getPayType()));
            map.put("timeout_express","90m");
            alipayRequest.setBizContent(JSON.toJSONString(map));
            try {
                AlipayTradePrecreateResponse response = alipayClient.execute(alipayRequest);
                log.info("支付宝下单的返回参数：{}", JSON.toJSONString(response));
                // A failed precreate returns Alipay's sub message. A successful one returns only
                // the QR code string, not the full body.
                if (!response.isSuccess()) {
                    return BaseResponse.error("支付宝下单失败" + response.getSubMsg());
                }
                log.info("支付宝下单的QRCode：{}", JSON.toJSONString(response.getQrCode()));
                response.getBody();
                String responseQrCode = response.getQrCode();
                return BaseResponse.success(responseQrCode);
            } catch (AlipayApiException e) {
                log.error("支付宝支付失败！订单号：{},原因:{},异常:{}", orderViewId, e.getErrMsg(), e);
                return BaseResponse.error("支付宝下单失败" + e.getErrMsg());
            }
        } else if (requestCreateOrderVo.getPayType().equals(AliPayTradeTypeEnum.F2FPAY.getDisplay())) {
            log.info("-------------此订单为当面付-条码-支付--------------");
            // The bar-code request comes ready-built from the business object. Only the notify URL
            // is set here.
            AlipayTradePayRequest micropayRequest = createOrderBO.getAliMicropayRequest();
            micropayRequest.setNotifyUrl(notifyUrl);
            try {
                AlipayTradePayResponse response = alipayClient.execute(micropayRequest);
                log.info("支付宝条码付的返回参数：{}", JSON.toJSONString(response));
                // 未直接支付成功时推送到同步通知队列
                getMicroPayResult(requestCreateOrderVo, orderViewId, redisKey, response);
                String responseBody = response.getBody();
                JSONObject jsonObject = JSON.parseObject(responseBody);
                String code = response.getCode();
                // 10003 marks the payment as awaiting the buyer's password and sets businessCode
                // 2, which createOrder turns into its pending reply. 10000 adds the trade number,
                // service code and merchant code. Any other code returns Alipay's sub message as
                // an error.
                if ("10003".equals(code)) {
                    jsonObject.put("errCodeDes", "需要用户输入支付密码");
                    jsonObject.put("businessCode", "2");
                } else if ("10000".equals(code)) {
                    jsonObject.put("tradeNo", response.getTradeNo());
                    jsonObject.put("serviceCode", requestCreateOrderVo.getServiceCode());
                    jsonObject.put("mchCode", requestCreateOrderVo.getMchCode());
                } else {
                    return BaseResponse.error(response.getSubMsg());
                }
                return BaseResponse.success(jsonObject.toJSONString());
            } catch (AlipayApiException e) {
                log.error("支付宝支付失败！订单号：{},原因:{},异常:{}", orderViewId, e.getErrMsg(), e);
                return BaseResponse.error("支付宝下单失败" + e.getErrMsg());
            }
        } else if (requestCreateOrderVo.getPayType().equals(AliPayTradeTypeEnum.WAP.getDisplay())) {
            log.info("-------------此订单为手机网站支付--------------");
            AlipayTradeWapPayRequest alipayRequest = new AlipayTradeWapPayRequest();
            //在公共参数中设置回跳和通知地址
            alipayRequest.setNotifyUrl(notifyUrl);
            // The wap branch takes its return URL from the request's pageUrl, not from the
            // configured returnUrl.
            alipayRequest.setReturnUrl(requestCreateOrderVo.getPageUrl());
            AlipayTradeWapPayModel wapPayModel = new AlipayTradeWapPayModel();
            //订单描述信息
            wapPayModel.setBody(MapToJsonUtils
                    .mapInitAndToJsonString(requestCreateOrderVo.getServiceCode(),
                            StringUtils.isBlank(requestCreateOrderVo.getApplyCode()) ?
                                    requestCreateOrderVo.getMchCode() :
                                    requestCreateOrderVo.getApplyCode(),
                            requestCreateOrderVo.getPayType()));
            //商户订单号,64个字符以内、可包含字母、数字、下划线且需保证在商户端不重复
            wapPayModel.setOutTradeNo(orderViewId);
            //订单标题
            wapPayModel.setSubject(requestCreateOrderVo.getProductInfo());
            //销售产品码，与支付宝签约的产品码名称
            wapPayModel.setProductCode("QUICK_WAP_PAY");
            //订单总金额，单位为元，精确到小数点后两位，取值范围[0.01,100000000]
            wapPayModel.setTotalAmount(requestCreateOrderVo.getTotalAmount().toString());
            //集成第三方的参数
            if (!StringUtils.isBlank(wxPayParam.getAppAuthToken())) {
                // The token and provider id are added together, as in the APP branch.
                alipayRequest.putOtherTextParam("app_auth_token", wxPayParam.getAppAuthToken());
                ExtendParams extendParams = new ExtendParams();
                extendParams.setSysServiceProviderId(mchChan.getMerchantsMark());
                wapPayModel.setExtendParams(extendParams);
            }
            alipayRequest.setBizModel(wapPayModel);
            try {
                // pageExecute builds the redirect form locally, and its body is returned as the
                // data.
                AlipayTradeWapPayResponse response = alipayClient.pageExecute(alipayRequest);
                log.info("手机网站支付的返回参数：{}", JSON.toJSONString(response));
                String responseBody = response.getBody();
                return BaseResponse.success(responseBody);
            } catch (AlipayApiException e) {
                log.error("支付宝支付失败！订单号：{},原因:{},异常:{}", orderViewId, e.getErrMsg(), e);
                return BaseResponse.error("支付宝下单失败" + e.getErrMsg());
            }
        } else {
            /**
             * 添加订单的待支付信息
             */
            OrderRabbitInfo orderRabbitInfo = new OrderRabbitInfo();
            // A pay type that matches no branch pushes an order timeout message carrying the redis
            // key, outTradeNo and channel.
            orderRabbitInfo.setRedisKey(redisKey);
            orderRabbitInfo.setOutTradeNo(requestCreateOrderVo.getOutTradeNo());
            orderRabbitInfo.setTradeChannl(requestCreateOrderVo.getPayChannel());
            rabbitProduct.pushOrderOverTime(orderRabbitInfo);
        }
        // Only the fallback branch reaches this point, and result is still null there. The redis
        // key is deleted and an unknown-channel error is returned.
        if (result == null || result.isEmpty()) {
            redisTemplateService.del(redisKey);
            return BaseResponse.error("支付渠道未知");
        }

        return BaseResponse.success(result);
    }

    /**
     * 条码支付未直接成功时，推送到同步通知队列
     *
     * @param requestCreateOrderVo
     * @param orderViewId
     * @param redisKey
     * @param response
     */
    private void getMicroPayResult(RequestCreateOrderVo requestCreateOrderVo, String orderViewId, String redisKey, AlipayTradePayResponse response) {
        // Only non-10000 codes are queued. The message pairs an empty WxPayMicropayResult with the
        // Alipay response, the current time, the Alipay channel name, the redis key, outTradeNo
        // and the platform serial.
        if (!"10000".equals(response.getCode())) {
            SynchroNotifyRabbit synchroNotifyRabbit =
                    new SynchroNotifyRabbit(new WxPayMicropayResult(), response, new Date(),
                            PayChanEnum.ALIPAY.getDisplay(),
                            redisKey, requestCreateOrderVo.getOutTradeNo(), orderViewId);
            rabbitProduct.synchroNotifyOrderPush(synchroNotifyRabbit);
        }
    }

    @Override
    public ResponseQueryOrderVo offlineQueryOrder(RequestOfflineOederQueryVO reqVo) {

        return null;
    }

    /**
     * 聚合支付下单
     *
     * @param request
     * @param payBill
     * @return
     */
    @Override
    public BaseResponse<String> createPolymericOrder(HttpServletRequest request, PayBill payBill, RequestCreateOrderVo reqVo) {
        // 获取配置信息
        log.info("实例化客户端入参:{}", payBill.toString());
        // Aggregate orders start from a bill that already exists, so no bill is saved and no
        // payment record is written here.
        MchChan mchChan = mchChanService.getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(), payBill.getTradeChannel(),
                payBill.getTradeType());
        log.info("获取支付参数:{}", mchChan);
        // As in createOrder, a missing config returns null instead of an error response.
        if (null == mchChan) {
            return null;
        }
        WxPayParam wxPayParam = JSONObject.toJavaObject(JSONObject.parseObject(mchChan.getParam()), WxPayParam.class);
        AlipayClient alipayClient = new DefaultAlipayClient(alipayGatewayUrl,
                wxPayParam.getAppId(), wxPayParam.getAppPrivateKey(), "json", "UTF-8", wxPayParam.getMchPublicKey(),
                "RSA2");
        // The redis key on this path is the bare outTradeNo, not the outTradeNo_payType key used
        // by createOrder.
        String outTradeNo = payBill.getOutTradeNo();

        if (null == alipayClient) {
            log.error("=====聚合支付-实例化客户端失败=====");
            redisTemplateService.del(outTradeNo);
            return BaseResponse.error("聚合支付-实例化客户端失败,商户配置不存在！");
        }
        log.info("=====聚合支付,调用支付宝APP支付");
        // The bill's stored serial is reused as Alipay's out_trade_no.
        String dealTradeNo = payBill.getDealTradeNo();
        /**
         * 第一个参数：支付第三方的客户端
         * 第二个参数：传入客户下单时Vo文件
         * 第三个参数：平台生成订单号
         * 第四个参数：用来存入redis的key
         */
        BaseResponse<String> payResponse = getAliPayResponse(alipayClient, reqVo,
                dealTradeNo,
                outTradeNo, payBill, mchChan, wxPayParam);
        // The dispatch result is returned as is, without the outTradeNo and dealTradeNo wrapping
        // or the pending handling that createOrder applies.
        return payResponse;
    }


    @Override
    public ResponseReverseOrderVo reverseOrderVo(PayBill payBill) {
        return null;
    }

    /**
     * 判断是否同步通知
     *
     * @param tradeType
     * @param fundChange
     * @param flag
     * @return
     */
    private boolean synNotify(String tradeType, String fundChange, boolean flag) {
        // Returns true only when all three hold: fund change is "Y", the trade type is F2FPAY or
        // JSAPI, and flag is false. For example, JSAPI with "Y" and false gives true. PAGE with
        // "Y" gives false, and F2FPAY with "N" gives false.
        if ("Y".equals(fundChange)
                && (tradeType.equals(AliPayTradeTypeEnum.F2FPAY.getDisplay()) || tradeType.equals(AliPayTradeTypeEnum.JSAPI.getDisplay()))
                && !flag) {
            return true;
        }
        return false;
    }
}
