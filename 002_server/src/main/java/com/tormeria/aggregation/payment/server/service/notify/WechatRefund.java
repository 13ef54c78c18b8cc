/*
 * Handles a WeChat Pay refund result notice for a bill and returns the XML acknowledgement. The
 * merchant id is read from an unchecked parse and used to load that merchant's channel settings.
 * The SDK then re-parses the notice with the merchant key. A successful refund on a bill not yet
 * marked refunded updates the bill, writes the REFUND and REFUND_IN_THE_CALLBACK records, and
 * pushes a signed refund object to RabbitMQ under "refund". Not-yet-successful and already-handled
 * refunds are acknowledged without changes, and exceptions produce a fail response.
 */
package com.tormeria.aggregation.payment.server.service.notify;

import com.alibaba.fastjson.JSON;
import com.tormeria.aggregation.payment.common.model.PayApply;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.PayMch;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.tormeria.aggregation.payment.common.vo.ResponseRefundNotifyRestVo;
import com.tormeria.aggregation.payment.server.config.WxPayConfiguration;
import com.tormeria.aggregation.payment.server.enums.OrderStatusEnum;
import com.tormeria.aggregation.payment.server.enums.RecordsEnum;
import com.tormeria.aggregation.payment.server.service.MchChanService;
import com.tormeria.aggregation.payment.server.service.PayApplyService;
import com.tormeria.aggregation.payment.server.service.PayBillService;
import com.tormeria.aggregation.payment.server.service.PayMchService;
import com.tormeria.aggregation.payment.server.service.PaymentRecordsService;
import com.tormeria.aggregation.payment.server.utils.DateUtils;
import com.tormeria.aggregation.payment.server.utils.SignUtil;
import com.github.binarywang.wxpay.bean.notify.WxPayNotifyResponse;
import com.github.binarywang.wxpay.bean.notify.WxPayRefundNotifyResult;
import com.github.binarywang.wxpay.bean.result.BaseWxPayResult;
import com.github.binarywang.wxpay.service.WxPayService;

import java.math.BigDecimal;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered with NotifyFactory at startup under its class name with a lowercase first letter.
 */
@Component
public class WechatRefund implements INotify, InitializingBean {

        private static final Logger log = LoggerFactory.getLogger(WechatRefund.class);

        @Autowired
        private PayBillService payBillService;

        @Autowired
        private MchChanService mchChanService;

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
            log.info("=====进入了微信退款回调=====");
            try {
                String xmlResult = IOUtils.toString(request.getInputStream(), request.getCharacterEncoding());
                log.info("【微信】退款结果回调参数：{}",xmlResult);
                //获取微信结果对象
                WxPayRefundNotifyResult result = BaseWxPayResult.fromXML(xmlResult, WxPayRefundNotifyResult.class);
                WxPayParam wxPayParam = mchChanService.getByMerchantsId(result.getMchId());
                WxPayService wxPayService = wxPayConfiguration.wxService(wxPayParam);
                wxPayService.getConfig().setMchKey(wxPayParam.getMchPublicKey());
                // The SDK decrypts the req_info part with the merchant key, which is where the
                // refund details read below come from.
                WxPayRefundNotifyResult refundResult = wxPayService.parseRefundNotifyResult(xmlResult);
                log.info("【微信】调用SDK验签结果：{}", refundResult.toString());
                String orderId = refundResult.getReqInfo().getOutTradeNo();
                log.info("订单号：{}",orderId);
              // The bill is matched by out_refund_no, so the refund request must already have
              // stored that number on the bill.
              PayBill payBill =  payBillService.getByOutRefundNo(refundResult.getReqInfo().getOutRefundNo());
                if(null == payBill){
                    log.info("【微信】退款回调，查询订单记录失败{}", orderId);
                    return WxPayNotifyResponse.fail("查询订单记录失败");
                }
                // A refund that has not succeeded is still answered with success, so the notice is
                // accepted and nothing changes.
                if (!"SUCCESS".equals(refundResult.getReqInfo().getRefundStatus())) {
                    log.info("【微信】退款回调，退款未成功{}，状态：{}", orderId, refundResult.getReqInfo().getRefundStatus());
                    return WxPayNotifyResponse.success("OK");
                }
                // A copy of a notice already handled is acknowledged and changes nothing.
                if (payBill.getStatus().equals(OrderStatusEnum.HAVE_A_REFUND.getValue())) {
                    log.info("【微信】退款回调，订单已退款{}", orderId);
                    return WxPayNotifyResponse.success("OK");
                }
                if (payBill.getStatus().equals(OrderStatusEnum.PAID.getValue()))
                    payBill.setRemake("标记:参数校验失败,退款成功订单!");
                    // success_time is parsed with the dashed yyyy-MM-dd HH:mm:ss pattern, unlike
                    // the compact time_end used for payments.
                    payBill.setStatus(OrderStatusEnum.HAVE_A_REFUND.getValue());
                    payBill.setRefundTime(DateUtils.stringToDate("yyyy-MM-dd HH:mm:ss",refundResult.getReqInfo().getSuccessTime()));
                    payBill.setRefundNo(refundResult.getReqInfo().getRefundId());
                    payBill.setOutRefundNo(refundResult.getReqInfo().getOutRefundNo());
                    PayMch payMch = payMchService.getByCode(payBill.getMchCode());

                    log.info("【微信】退款回调成功，修改订单状态，保存订单记录{}", payBill.toString());
                    // The bill update and the REFUND record come before the push. If signing or
                    // pushing then throws, the bill is already refunded and WeChat receives a fail
                    // response.
                    payBillService.update(payBill);
                    //保存退款记录
                    paymentRecordsService.saveByBill(payBill.getDealTradeNo(),payBill.getServiceCode(), RecordsEnum.REFUND);
                    // 退款成功向业务服务推送信息
                    log.info("-------------构建ResponseRefundNotifyRestVo，准备退款回调业务服务完成退款流程-----------");
                    ResponseRefundNotifyRestVo responseRefundNotifyRestVo = new ResponseRefundNotifyRestVo();
                    responseRefundNotifyRestVo.setMchCode(payBill.getMchCode());
                    responseRefundNotifyRestVo.setMchId(refundResult.getMchId());
                    responseRefundNotifyRestVo.setMchName(payMch.getName());
                    responseRefundNotifyRestVo.setReturnCode(refundResult.getReturnCode());
                    responseRefundNotifyRestVo.setReturnMsg(refundResult.getReturnMsg());
                    responseRefundNotifyRestVo.setErrCode(refundResult.getErrCode());
                    responseRefundNotifyRestVo.setErrCodeDes(refundResult.getErrCodeDes());
                    responseRefundNotifyRestVo.setPayChannel(payBill.getTradeChannel());
                    responseRefundNotifyRestVo.setServiceCode(payBill.getServiceCode());
                    responseRefundNotifyRestVo.setOutTradeNo(payBill.getOutTradeNo());
                    responseRefundNotifyRestVo.setDealTradeNo(payBill.getDealTradeNo());
                    responseRefundNotifyRestVo.setRefundNo(refundResult.getReqInfo().getRefundId());
                    responseRefundNotifyRestVo.setTotalAmount(payBill.getDealAmount());
                    // settlement_refund_fee is in cents and is divided by 100 to give the amount
                    // in yuan, e.g. 1250 becomes 12.5. Division by 100 always terminates, so
                    // BigDecimal.divide without a scale cannot throw here. A null fee throws on
                    // toString and ends in the catch.
                    responseRefundNotifyRestVo.setRefundMoney(BigDecimal.valueOf(Long.
                            valueOf(refundResult.getReqInfo().getSettlementRefundFee().toString())).divide(new BigDecimal(100)));
                    responseRefundNotifyRestVo.setRefundTime(DateUtils.stringToDate("yyyy-MM-dd HH:mm:ss",refundResult.getReqInfo().getSuccessTime()));
                    if (null != payBill.getAttach() && !"".equals(payBill.getAttach().trim())) {
                        responseRefundNotifyRestVo.setAttach(payBill.getAttach());
                    }
                    if (null != payBill.getRemake() && !"".equals(payBill.getRemake().trim())) {
                        responseRefundNotifyRestVo.setRemake(payBill.getRemake());
                    }
                    responseRefundNotifyRestVo.setNotifyResultStr(JSON.toJSONString(refundResult));
                    // The application is looked up by the merchant code, and its key signs the
                    // payload. The signature covers the fields already set, so the sign must be
                    // set last.
                    PayApply payApply = payApplyService.getByApplyCode(payBill.getMchCode());
                    responseRefundNotifyRestVo.setApplyId(payApply.getApplyId());
                    //生成签名
                    Map<String, String> signMap = SignUtil.getKeyAndValue(responseRefundNotifyRestVo);
                    String sign = SignUtil.createSign(signMap, payApply.getApplyKey());
                    responseRefundNotifyRestVo.setSign(sign);
                    //保存退款回调记录
                    paymentRecordsService.saveByBill(payBill.getDealTradeNo(),payBill.getServiceCode(), RecordsEnum.REFUND_IN_THE_CALLBACK);
                    log.info("【微信】支付回调业务服务：{}", responseRefundNotifyRestVo.toString());
                    rabbitMqPusher.notify("refund", JSON.toJSONString(responseRefundNotifyRestVo));
                // 接收成功
                return WxPayNotifyResponse.success("OK");
            }catch (Exception e){
                log.error("微信退款回调结果异常,异常原因{},异常信息{}",e.getMessage(),e);
                return WxPayNotifyResponse.fail(e.getMessage());
            }
        }

        @Override
        public void afterPropertiesSet() throws Exception {
            String name = this.getClass().getSimpleName();
            // Lowers only the first letter of the simple name, e.g. "WechatRefund" becomes
            // "wechatRefund", whereas the payment handler lowercases its whole name.
            String concatName = name.substring(0,1).toLowerCase().concat(name.substring(1));
            NotifyFactory.register(concatName, this);
        }
    }
