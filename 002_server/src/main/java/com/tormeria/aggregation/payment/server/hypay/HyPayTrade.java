/*
 * Sends the channel's create-order and refund requests and records the outcome on an existing
 * bill. Both flows follow the same path. They load the bill and find the merchant channel row by
 * merchant code, channel and pay type, then parse its param JSON. Next they wrap the business
 * object as JSON in an envelope from publicParam, sign it with the channel key, post it and map
 * the answer. Create-order saves the channel, the type and the channel's bill number on the bill.
 * Refund reuses that channel and type, then saves the refund numbers, amount and callback URL and
 * moves the bill to refunding.
 */
package com.tormeria.aggregation.payment.server.hypay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.common.vo.RequestRefundOrderVo;
import com.tormeria.aggregation.payment.server.constant.URLConstant;
import com.tormeria.aggregation.payment.server.enums.OrderStatusEnum;
import com.tormeria.aggregation.payment.server.enums.RecordsEnum;
import com.tormeria.aggregation.payment.server.hypay.HyPay.HyPayCreateOrderReqVO;
import com.tormeria.aggregation.payment.server.hypay.HyPay.HyPayCreateOrderRespVO;
import com.tormeria.aggregation.payment.server.hypay.HyPay.HyPublicParameReqVO;
import com.tormeria.aggregation.payment.server.hypay.HyPay.HyRefundPayOrderReqVO;
import com.tormeria.aggregation.payment.server.hypay.HyPay.HyRefundPayOrderRespVO;
import com.tormeria.aggregation.payment.server.service.BaseService;
import com.tormeria.aggregation.payment.server.utils.HttpsClientUtil;
import com.tormeria.framework.response.BaseResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 汇付宝（汇元）交易：统一下单、退款
 * <p>
 * 商户的汇元应用id、商户号和密钥放在渠道参数（MchChan.param，按 WxPayParam 解析）的
 * hyApplyId、uHyId、hyApplyKey 中。
 */
@Component
public class HyPayTrade extends BaseService {

    private static final Logger log = LoggerFactory.getLogger(HyPayTrade.class);

    /**
     * 汇元返回成功标识
     */
    private static final String SUCCESS = "SUCCESS";

    /**
     * 汇元支付回调，由 NotifyFactory 中的 hypay 处理
     */
    private static final String NOTIFY_PATH = "/notify/hypay";

    /**
     * Its remote call address is the prefix of the notify URL sent with each order.
     */
    @Autowired
    private URLConstant urlConstant;

    /**
     * 汇元统一下单：订单须已预下单（pay_bill 已存在），以账单的 dealTradeNo 作为汇元 out_trade_no
     *
     * @return 成功时 data 为汇元下单返回的 JSON
     */
    public BaseResponse<String> createOrders(HttpServletRequest request, RequestCreateOrderVo requestCreateOrderVo) {
        // The bill is found by the merchant's order number and must already exist; this method
        // never creates one.
        PayBill payBill = payBillService.getByOutTradeNo(requestCreateOrderVo.getOutTradeNo());
        if (null == payBill) {
            return BaseResponse.error("账单不存在!");
        }
        // The channel row is chosen by the bill's merchant code plus the request's channel and pay
        // type; the same two values are saved on the bill below.
        MchChan mchChan = mchChanService.getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(),
                requestCreateOrderVo.getPayChannel(), requestCreateOrderVo.getPayType());
        if (null == mchChan || null == mchChan.getParam()) {
            return BaseResponse.error("商户配置信息不存在，请联系支付系统管理人员检查配置");
        }
        // Malformed param JSON makes fastjson throw instead of returning an error response.
        WxPayParam hyParam = JSON.parseObject(mchChan.getParam(), WxPayParam.class);

        // The channel's out_trade_no is the bill's dealTradeNo, not the merchant's outTradeNo, and
        // refundOrder later finds the bill by that dealTradeNo.
        HyPayCreateOrderReqVO bizContent = new HyPayCreateOrderReqVO(requestCreateOrderVo, mchChan,
                payBill.getDealTradeNo(), urlConstant.getRemoteCallAddress() + NOTIFY_PATH);
        HyPublicParameReqVO hyPublicParameReqVO = publicParam(hyParam, HyPayConfigConstant.METHOD_APPIYPAY,
                JSONObject.toJSONString(bizContent));
        // Signing must come after building, because sign covers biz_content and every public
        // field; a blank key or field ends the call with an error before any request is sent.
        if (!hyPublicParameReqVO.createSign(hyParam.getHyApplyKey())) {
            return BaseResponse.error(" [汇付宝] 下单失败,参数不能为空!");
        }
        log.info("[汇付宝] 统一下单,请求URL:{},请求入参:{}", HyPayConfigConstant.URL_APPIYPAY, JSONObject.toJSONString(hyPublicParameReqVO));
        // The whole envelope, sign included, is posted as one JSON body; a null result is treated
        // as no answer.
        JSONObject jsonObject = HttpsClientUtil.doPostForJson(HyPayConfigConstant.URL_APPIYPAY, JSONObject.toJSONString(hyPublicParameReqVO));
        log.info("[汇付宝] 统一下单返回:{}", jsonObject);
        if (Objects.isNull(jsonObject)) {
            return BaseResponse.error(" [汇付宝] 请求汇付宝返回空值");
        }
        HyPayCreateOrderRespVO orderRespVO = JSONObject.toJavaObject(jsonObject, HyPayCreateOrderRespVO.class);
        // Both the transport code and the business code must be SUCCESS; the error text uses
        // error_msg and falls back to return_msg when error_msg is blank.
        if (!SUCCESS.equals(orderRespVO.getReturn_code()) || !SUCCESS.equals(orderRespVO.getResult_code())) {
            log.error("[汇付宝] 统一下单失败:{}", jsonObject);
            return BaseResponse.error("[汇付宝] 预支付失败:" + (StringUtils.isBlank(orderRespVO.getError_msg()) ? orderRespVO.getReturn_msg() : orderRespVO.getError_msg()));
        }
        // 账单记下汇元通道、支付方式和汇元单号，支付回调按通道和方式取商户参数
        payBill.setTradeChannel(requestCreateOrderVo.getPayChannel());
        payBill.setTradeType(requestCreateOrderVo.getPayType());
        payBill.setTradeNo(orderRespVO.getHy_bill_no());
        // The bill changes only after a successful answer; a failed or missing answer leaves it as
        // it was.
        payBillService.update(payBill);
        // The data is the whole parsed answer, serialized back to JSON for the caller.
        return BaseResponse.success(JSONObject.toJSONString(orderRespVO));
    }

    /**
     * 汇元退款：按 dealTradeNo 找到原账单，退款受理后账单改为退款中
     *
     * @return data 总是汇元退款响应；本地失败时 return_code 为 FAIL
     */
    public BaseResponse<HyRefundPayOrderRespVO> refundOrder(RequestRefundOrderVo requestRefundOrderVo) {
        log.info("[汇付宝] 退款请求参数:{}", JSONObject.toJSONString(requestRefundOrderVo));
        // The refund names the bill by dealTradeNo, the same value sent as out_trade_no when the
        // order was created.
        PayBill payBill = payBillService.getByDealTradeNo(requestRefundOrderVo.getDealTradeNo());
        if (null == payBill) {
            return refundFail("订单记录不存在，退款失败");
        }
        // Uses the channel and type that createOrders saved on the bill, so the refund is signed
        // with the same merchant key as the order.
        MchChan mchChan = mchChanService.getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(), payBill.getTradeChannel(), payBill.getTradeType());
        if (null == mchChan || null == mchChan.getParam()) {
            return refundFail("商户配置信息不存在，请联系支付系统管理人员");
        }
        WxPayParam hyParam = JSON.parseObject(mchChan.getParam(), WxPayParam.class);

        // The business object is built from the request, and its out_refund_no is reused below as
        // the local refund number.
        HyRefundPayOrderReqVO bizContent = new HyRefundPayOrderReqVO(requestRefundOrderVo);
        HyPublicParameReqVO hyPublicParameReqVO = publicParam(hyParam, HyPayConfigConstant.METHOD_REFUND,
                JSONObject.toJSONString(bizContent));
        if (!hyPublicParameReqVO.createSign(hyParam.getHyApplyKey())) {
            return refundFail(" [汇付宝] 退款失败,参数不能为空!");
        }
        log.info("[汇付宝] 退款,请求URL:{},请求入参:{}", HyPayConfigConstant.URL_REFUND, JSONObject.toJSONString(hyPublicParameReqVO));
        JSONObject jsonObject = HttpsClientUtil.doPostForJson(HyPayConfigConstant.URL_REFUND, JSONObject.toJSONString(hyPublicParameReqVO));
        log.info("[汇付宝] 退款返回:{}", jsonObject);
        if (Objects.isNull(jsonObject)) {
            return refundFail(" [汇付宝] 请求汇付宝返回空值");
        }
        HyRefundPayOrderRespVO refundPayOrderRespVO = JSONObject.toJavaObject(jsonObject, HyRefundPayOrderRespVO.class);
        // State changes only when both codes are SUCCESS; the refund record is saved before the
        // bill is updated.
        if (SUCCESS.equals(refundPayOrderRespVO.getReturn_code()) && SUCCESS.equals(refundPayOrderRespVO.getResult_code())) {
            //退款记录
            paymentRecordsService.saveByRefundBill(payBill.getDealTradeNo(), payBill.getServiceCode(), RecordsEnum.REFUND, bizContent.getOut_refund_no());
            //改为退款中：refundNo 为商户退款单号，outRefundNo 为汇元退款单号
            payBill.setRefundNo(bizContent.getOut_refund_no());
            payBill.setOutRefundNo(refundPayOrderRespVO.getHy_refund_no());
            // The status becomes refunding, not refunded, and the stored amount is the requested
            // amount, not a value from the answer.
            payBill.setStatus(OrderStatusEnum.REFUNDING.getValue());
            payBill.setRefundAmount(requestRefundOrderVo.getRefundAmount());
            payBill.setRefundNotifyUrl(requestRefundOrderVo.getRefundNotifyUrl());
            log.info("[汇付宝] 更新退款账单状态{}", JSONObject.toJSONString(payBill));
            payBillService.update(payBill);
            return BaseResponse.success(refundPayOrderRespVO);
        }
        log.error("[汇付宝] 申请退款失败:{}", jsonObject);
        // A refused refund still returns the channel's parsed answer as data, together with the
        // error code.
        return new BaseResponse<>(BaseResponse.ERROR_CODE, "申请退款失败", refundPayOrderRespVO);
    }

    /**
     * 公共参数：应用id、商户号取渠道参数，时间为本地时间 yyyyMMddHHmmss
     */
    private HyPublicParameReqVO publicParam(WxPayParam hyParam, String method, String bizContent) {
        // Builds an unsigned envelope; a new SimpleDateFormat is made on each call because that
        // class must not be shared across threads.
        return HyPublicParameReqVO.newBuilder()
                .version(HyPayConfigConstant.VERSION)
                .app_id(hyParam.getHyApplyId())
                .mch_uid(hyParam.getUHyId())
                .charset(HyPayConfigConstant.CHARSET)
                .timestamp(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
                .sign_type(HyPayConfigConstant.SIGN_TYPE)
                .method(method)
                .biz_content(bizContent)
                .build();
    }

    private BaseResponse<HyRefundPayOrderRespVO> refundFail(String msg) {
        log.error("[汇付宝] {}", msg);
        // The reason is also put into return_msg, so callers that read only the data can still see
        // it.
        HyRefundPayOrderRespVO respVO = new HyRefundPayOrderRespVO(msg, HyRefundPayOrderRespVO.FAIL);
        respVO.setReturn_msg(msg);
        return new BaseResponse<>(BaseResponse.ERROR_CODE, msg, respVO);
    }
}
