/*
 * Handles ICBC's payment callback: request parameters become a map and are parsed into the notice
 * and its biz content, then the bill is found by out_trade_no and the merchant's channel keys are
 * loaded. The signature is checked with ICBC's public key and the return code and any earlier
 * payment are checked; only then is the bill marked paid and recorded. A signed result is pushed
 * to business services over RabbitMQ and the order's Redis key is removed. Every path answers ICBC
 * through answer, signed with the merchant's private key once it is known, and the bean registers
 * itself with NotifyFactory at startup.
 */
package com.tormeria.aggregation.payment.server.service.notify;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.common.model.PayApply;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.PayMch;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.tormeria.aggregation.payment.common.vo.ResponseNotifyRestVo;
import com.tormeria.aggregation.payment.common.vo.icbc.ICBCNoticeBizContentVo;
import com.tormeria.aggregation.payment.common.vo.icbc.ICBCNoticeReqVo;
import com.tormeria.aggregation.payment.server.enums.OrderStatusEnum;
import com.tormeria.aggregation.payment.server.enums.RecordsEnum;
import com.tormeria.aggregation.payment.server.service.MchChanService;
import com.tormeria.aggregation.payment.server.service.PayApplyService;
import com.tormeria.aggregation.payment.server.service.PayBillService;
import com.tormeria.aggregation.payment.server.service.PayMchService;
import com.tormeria.aggregation.payment.server.service.PaymentRecordsService;
import com.tormeria.aggregation.payment.server.service.RedisTemplateService;
import com.tormeria.aggregation.payment.server.utils.DateUtils;
import com.tormeria.aggregation.payment.server.utils.SignUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 工行聚合支付B2C线上消费下单的支付回调 (the mer_url ICBCPayServiceImpl gives ICBC,
 * /notify/icbcpaynotify): a form of the ICBCNoticeReqVo fields whose biz_content is the JSON of
 * ICBCNoticeBizContentVo, signed by ICBC.
 */
@Component
public class ICBCPayNotify implements INotify, InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(ICBCPayNotify.class);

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

    @Override
    public String notify(HttpServletRequest request) {
        log.info("=====进入了工行支付回调=====");
        Map<String, String> notifyParams = Util.convertRequestParamsToMap(request);
        // These are declared outside the try so the catch can still echo them in its answer; if
        // parsing or lookup fails first, both stay null, so msg_id is null and the reply goes
        // unsigned.
        String msgId = null;
        String appPrivateKey = null;
        try {
            // The map goes through JSON so fastjson fills the fields by parameter name;
            // biz_content is still raw text here, which the next line parses.
            ICBCNoticeReqVo noticeReqVo = JSON.parseObject(JSON.toJSONString(notifyParams), ICBCNoticeReqVo.class);
            noticeReqVo.setBizContent(JSON.parseObject(noticeReqVo.getBiz_content(), ICBCNoticeBizContentVo.class));
            ICBCNoticeBizContentVo bizContent = noticeReqVo.getBizContent();
            log.info("【工行】支付回调参数：{}", noticeReqVo.toString());
            msgId = bizContent.getMsg_id();
            // ICBC's out_trade_no is the business order number the order was placed with
            String outTradeNo = bizContent.getOut_trade_no();
            // There is no null check; if no bill comes back, the next line's dereference throws
            // and the catch answers return_code -1.
            PayBill payBill = payBillService.getByOutTradeNo(outTradeNo);
            //获取工行支付所需要的参数信息
            WxPayParam wxPayParam = JSONObject.toJavaObject(JSONObject.parseObject(mchChanService.getWxPayByMchCodeAndChanCodeAndType(payBill.getMchCode(), payBill.getTradeChannel(), payBill.getTradeType())), WxPayParam.class);
            // Taken before verification so that even the verify-failure answer is signed.
            appPrivateKey = wxPayParam.getAppPrivateKey();
            //验签：工行公钥 (mchPublicKey)
            if (!verify(notifyParams, noticeReqVo.getSign(), noticeReqVo.getSign_type(), wxPayParam.getMchPublicKey())) {
                log.error("【工行】支付回调验签失败，订单{}不做支付处理", outTradeNo);
                return answer(-1, "验签失败", msgId, appPrivateKey);
            }
            if (!"0".equals(bizContent.getReturn_code())) {
                log.info("【工行】支付回调结果非成功状态，订单{}不做支付处理", outTradeNo);
                return answer(-1, "支付结果非成功状态", msgId, appPrivateKey);
            }
            // Either a pay time or PAID status counts as already paid, so a repeated notice gets
            // success again without a second update, record or queue message.
            if (null != payBill.getPayTime() || Objects.equals(payBill.getStatus(), OrderStatusEnum.PAID.getValue())) {
                log.info("【工行】订单{}已处理过支付，不重复处理", outTradeNo);
                return answer(0, Constants.SUCCESS, msgId, appPrivateKey);
            }
            //根据商户号获取商户信息
            PayMch payMch = payMchService.getByCode(payBill.getMchCode());
            // ICBC's order_id becomes the bill's tradeNo; the bill is saved only after all three
            // fields are set.
            payBill.setTradeNo(bizContent.getOrder_id());
            payBill.setStatus(OrderStatusEnum.PAID.getValue());
            payBill.setPayTime(DateUtils.stringToDate(Constants.DATE_FORMAT_ICBC, bizContent.getPay_time()));
            log.info("【工行】支付回调成功，修改订单状态，保存订单记录{}", payBill.toString());
            payBillService.update(payBill);
            //保存订单流水记录
            paymentRecordsService.saveByBill(payBill.getDealTradeNo(), payBill.getServiceCode(), RecordsEnum.HAVE_TO_PAY);

            log.info("-------------【工行】构建ResponseNotifyRestVo，准备回调业务服务完成支付流程-----------");
            ResponseNotifyRestVo responseNotifyRestVo = new ResponseNotifyRestVo();
            responseNotifyRestVo.setTradeNo(bizContent.getOrder_id());
            responseNotifyRestVo.setReturnCode(bizContent.getReturn_code());
            responseNotifyRestVo.setReturnMsg(bizContent.getReturn_msg());
            responseNotifyRestVo.setPayChannel(payBill.getTradeChannel());
            responseNotifyRestVo.setServiceCode(payBill.getServiceCode());
            responseNotifyRestVo.setOutTradeNo(payBill.getOutTradeNo());
            responseNotifyRestVo.setDealTradeNo(payBill.getDealTradeNo());
            responseNotifyRestVo.setTotalAmount(payBill.getDealAmount());
            if (null != payBill.getAttach() && !"".equals(payBill.getAttach().trim())) {
                responseNotifyRestVo.setAttach(payBill.getAttach());
            }
            if (null != payBill.getRemake() && !"".equals(payBill.getRemake().trim())) {
                responseNotifyRestVo.setRemake(payBill.getRemake());
            }
            responseNotifyRestVo.setMchCode(payBill.getMchCode());
            responseNotifyRestVo.setMchId(bizContent.getMer_id());
            responseNotifyRestVo.setMchName(payMch.getName());
            responseNotifyRestVo.setPayTime(payBill.getPayTime());
            responseNotifyRestVo.setNotifyResultStr(noticeReqVo.getBiz_content());
            // The apply is looked up by the merchant code; its key signs the message to business
            // services.
            PayApply payApply = payApplyService.getByApplyCode(payBill.getMchCode());
            responseNotifyRestVo.setApplyId(payApply.getApplyId());
            // The sign is computed once every field, applyId included, is set and before setSign,
            // so a field set after this line would not be covered.
            Map<String, String> signMap = SignUtil.getKeyAndValue(responseNotifyRestVo);
            String sign = SignUtil.createSign(signMap, payApply.getApplyKey());
            responseNotifyRestVo.setSign(sign);
            //保存记录
            paymentRecordsService.saveByBill(payBill.getDealTradeNo(), payBill.getServiceCode(), RecordsEnum.IN_THE_CALLBACK);
            log.info("【工行】支付回调业务服务：{}", responseNotifyRestVo.toString());
            rabbitMqPusher.notify(Constants.PAY, JSON.toJSONString(responseNotifyRestVo));
            // For example, out trade no 123 with trade type X gives the key "123_X".
            String rediskey = payBill.getOutTradeNo() + "_" + payBill.getTradeType();
            redisTemplateService.del(rediskey);
            return answer(0, Constants.SUCCESS, msgId, appPrivateKey);
        } catch (Exception e) {
            // Any exception, including those thrown by verify, becomes return_code -1;
            // String.valueOf turns a null message into "null".
            log.error("【工行】支付回调结果异常,异常原因{},异常信息{}", e.getMessage(), e);
            return answer(-1, String.valueOf(e.getMessage()), msgId, appPrivateKey);
        }
    }

    /**
     * ICBC's signature: Base64 of SHA256withRSA (SHA1withRSA for sign_type RSA) over every other
     * non-empty parameter, sorted by name and joined as k1=v1&k2=v2, checked with ICBC's public key.
     */
    private static boolean verify(Map<String, String> params, String sign, String signType, String icbcPublicKey) throws Exception {
        // A missing sign or key fails verification without throwing.
        if (null == sign || null == icbcPublicKey) {
            return false;
        }
        StringBuilder content = new StringBuilder();
        // TreeMap orders by name; for example {b=2, sign=s, a=1, c=""} gives the content
        // "a=1&b=2".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(entry.getKey()) || null == entry.getValue() || entry.getValue().isEmpty()) {
                continue;
            }
            content.append(content.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        // Only a sign_type of exactly "RSA" selects SHA1; anything else, null included, uses
        // SHA256withRSA.
        Signature signature = Signature.getInstance("RSA".equals(signType) ? "SHA1withRSA" : "SHA256withRSA");
        // Whitespace is stripped so a wrapped Base64 key decodes; it must be an X.509
        // SubjectPublicKeyInfo key.
        signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(icbcPublicKey.replaceAll("\\s", "")))));
        signature.update(content.toString().getBytes(StandardCharsets.UTF_8));
        return signature.verify(Base64.getDecoder().decode(sign.replaceAll("\\s", "")));
    }

    /**
     * The answer ICBC expects: {"response_biz_content":{"return_code":..,"return_msg":..,"msg_id":..},
     * "sign_type":"RSA2","sign":..}, signed over the response_biz_content text with the merchant's
     * private key when it is known.
     */
    private static String answer(int returnCode, String returnMsg, String msgId, String appPrivateKey) {
        // true keeps insertion order, so the text signed lists return_code, return_msg and msg_id
        // in that fixed order.
        JSONObject content = new JSONObject(true);
        content.put("return_code", returnCode);
        content.put("return_msg", returnMsg);
        content.put("msg_id", msgId);
        String bizContent = content.toJSONString();
        String sign = "";
        try {
            // Without a private key the reply carries an empty sign.
            if (null != appPrivateKey) {
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(appPrivateKey.replaceAll("\\s", "")))));
                signature.update(bizContent.getBytes(StandardCharsets.UTF_8));
                sign = Base64.getEncoder().encodeToString(signature.sign());
            }
        } catch (Exception e) {
            // A signing failure does not block the reply; sign stays empty.
            log.error("【工行】回调应答签名失败:{}", e.getMessage());
        }
        // Concatenating the JSON string as is keeps the response_biz_content bytes identical to
        // the signed bytes.
        return "{\"response_biz_content\":" + bizContent + ",\"sign_type\":\"RSA2\",\"sign\":\"" + sign + "\"}";
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // The key is the lowercased class name, "icbcpaynotify".
        NotifyFactory.register(this.getClass().getSimpleName().toLowerCase(), this);
    }
}
