/*
 * Handles the payment channel's asynchronous payment notice. The request body is parsed as JSON
 * into a map, and the bill is loaded by out_trade_no. The merchant channel config then supplies
 * the key that createSign uses to check the notice's signature before any state changes. On a
 * SUCCESS trade status the bill is marked paid and the payment stages are recorded. A
 * ResponseNotifyRestVo signed with the applicant's key is then pushed through RabbitMqPusher under
 * type "pay", and the cached Redis entry is removed. afterPropertiesSet registers the bean in
 * NotifyFactory, and the returned "ok" or "error" is the reply text sent back to the channel.
 */
package com.tormeria.aggregation.payment.server.service.notify;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.model.PayApply;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.payparam.WxPayParam;
import com.tormeria.aggregation.payment.common.vo.ResponseNotifyRestVo;
import com.tormeria.aggregation.payment.server.enums.OrderStatusEnum;
import com.tormeria.aggregation.payment.server.enums.RecordsEnum;
import com.tormeria.aggregation.payment.server.hypay.HyPay.HyPayNotifyOrderVO;
import com.tormeria.aggregation.payment.server.mapper.PayMchMapper;
import com.tormeria.aggregation.payment.server.service.MchChanService;
import com.tormeria.aggregation.payment.server.service.PayApplyService;
import com.tormeria.aggregation.payment.server.service.PayBillService;
import com.tormeria.aggregation.payment.server.service.PaymentRecordsService;
import com.tormeria.aggregation.payment.server.service.RedisTemplateService;
import com.tormeria.aggregation.payment.server.service.ThirdPartyRelationService;
import com.tormeria.aggregation.payment.server.utils.DateUtils;
import com.tormeria.aggregation.payment.server.utils.SignUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 汇付宝支付回调
 *
 */
@Component
public class HyPay implements INotify, InitializingBean {
    private static final Logger log = LoggerFactory.getLogger(HyPay.class);

    /**
     * Compared against the notice's trade_status to decide whether the bill is paid, and also sent
     * downstream as the result code.
     */
    public static final String RESLUT_CODE = "SUCCESS";

    /**
     * Sent downstream as the return code on every paid notice that reaches the push step.
     */
    public static final String RETURN_CODE = "SUCCESS";
    @Autowired
    private PayBillService payBillService;

    @Autowired
    private RedisTemplateService redisTemplateService;

    @Autowired
    private PayMchMapper payMchMapper;

    @Autowired
    private ThirdPartyRelationService relationService;

    @Autowired
    private PayApplyService payApplyService;

    @Autowired
    private PaymentRecordsService paymentRecordsService;
    @Autowired
    private RabbitMqPusher rabbitMqPusher;
    @Autowired
    private MchChanService mchChanService;

    @Override
    public String notify(HttpServletRequest request) {
        try {
            log.info("=====【汇付宝】进入了汇付宝回调=====");
            // The whole body is read in one pass with the request's declared character encoding,
            // so the stream cannot be read again afterwards.
            String xmlResult = IOUtils.toString(request.getInputStream(), request.getCharacterEncoding());

            log.info("===汇付宝回调参数:{}", xmlResult);
            // Although the variable is called xmlResult, the body is parsed as a JSON object, and
            // the same map feeds both the signature check and the VO conversion below.
            Map<String, String> notifyparams = JSON.parseObject(xmlResult, HashMap.class);
            log.info("===汇付宝回调参数Map:{}", notifyparams);


            //根据回调订单号获取订单信息
            PayBill payBill = payBillService.getByDealTradeNo(notifyparams.get("out_trade_no"));
            // If no bill matches out_trade_no, payBill is null and the next call on it throws; the
            // catch block then turns that into an "error" reply.
            log.info("===根据回调订单号获取订单信息:{}", JSONObject.toJSONString(payBill));

            //获取关联信息
            relationService.getRelationInfoByApplyCode(payBill.getMchCode());

            //二级商户信息

            MchChan mchChan = mchChanService.getMchChanByApplyAndChanCodeAndType(payBill.getMchCode(), payBill.getTradeChannel(), payBill.getTradeType());


            // The channel's param column holds JSON, and the signing key is read from it through
            // WxPayParam's hyApplyKey field.
            String param = mchChan.getParam();

            WxPayParam hyParam = JSON.parseObject(param, WxPayParam.class);
            String hyApplykey = hyParam.getHyApplyKey();
            log.info("汇付宝订单,汇付宝关联信息:{}", JSONObject.toJSONString(mchChan.getParam()));
            log.info("【汇付宝】查询订单,汇付宝关联信息:{} ", JSONObject.toJSONString(mchChan));
            //验签
            boolean check = createSign(notifyparams, hyApplykey);
            // A failed check returns before the bill, the records or the queue are touched, so a
            // forged or altered notice changes nothing.
            if (!check) {
                log.error("=======【汇付宝】汇付宝验签失败=======");
                return "error";
            }

            //处理返回参数
            HyPayNotifyOrderVO orderRespVO =
                    JSONObject.parseObject(JSONObject.toJSONString(notifyparams), HyPayNotifyOrderVO.class);
            // Only a SUCCESS trade pays the bill; a notice of any other state is acknowledged unchanged.
            if (!RESLUT_CODE.equals(orderRespVO.getTrade_status())) {
                log.info("【汇付宝】交易状态{}，订单不做支付处理", orderRespVO.getTrade_status());
                return "ok";
            }

            //更新账单
            payBill.setTradeNo(orderRespVO.getHy_bill_no());
            // The channel's own bill number becomes the trade number, so later lookups by tradeNo
            // see the channel's identifier.
            payBill.setStatus(OrderStatusEnum.PAID.getValue());

            // time_end is expected as a 14-digit yyyyMMddHHmmss string; a different shape fails
            // here and the catch returns "error".
            payBill.setPayTime(DateUtils.stringToDate("yyyyMMddHHmmss",orderRespVO.getTime_end()));
            log.info("【汇付宝】支付回调成功，修改订单状态，保存订单记录{}", JSONObject.toJSONString(payBill));

            //修改账单状态
            payBillService.update(payBill);
            // The HAVE_TO_PAY record is saved only after the bill update succeeds. IN_THE_CALLBACK
            // is recorded later, just before the push.
            paymentRecordsService.saveByBill(payBill.getDealTradeNo(), payBill.getServiceCode(),
                    RecordsEnum.HAVE_TO_PAY);
            log.info("-------------【微信】构建ResponseNotifyRestVo，准备回调业务服务完成支付流程-----------");
            //支付回调
            ResponseNotifyRestVo responseNotifyRestVo = new ResponseNotifyRestVo();
            //网关po参数
            responseNotifyRestVo.setTradeNo(orderRespVO.getHy_bill_no());
            responseNotifyRestVo.setReturnCode(RETURN_CODE);
            responseNotifyRestVo.setReturnMsg(orderRespVO.getReturn_msg());
            responseNotifyRestVo.setResultCode(RESLUT_CODE);
            responseNotifyRestVo.setErrCode(orderRespVO.getError_code());
            responseNotifyRestVo.setErrCodeDes(orderRespVO.getError_msg());
            responseNotifyRestVo.setPayChannel(payBill.getTradeChannel());
            responseNotifyRestVo.setServiceCode(payBill.getServiceCode());
            responseNotifyRestVo.setOutTradeNo(payBill.getOutTradeNo());
            responseNotifyRestVo.setDealTradeNo(payBill.getDealTradeNo());
            responseNotifyRestVo.setTotalAmount(payBill.getDealAmount());
            if (null != payBill.getAttach() && (!"".equals(payBill.getAttach().trim()))) {
                responseNotifyRestVo.setAttach(payBill.getAttach());
            }
            // Remake is copied only when it contains something other than whitespace.
            if (null != payBill.getRemake() && (!"".equals(payBill.getRemake().trim()))) {
                responseNotifyRestVo.setRemake(payBill.getRemake());
            }
            responseNotifyRestVo.setAttach(payBill.getAttach());
            responseNotifyRestVo.setMchCode(payBill.getMchCode());
            responseNotifyRestVo.setMchId(orderRespVO.getMch_uid());

            responseNotifyRestVo.setMchName(payBill.getMchCode());
            // time_end is reformatted to a string that is then parsed with the yyyy-MM-dd HH:mm:ss
            // pattern, giving the VO a Date of the same instant.
            String payTime = DateUtils.strToDateLong(orderRespVO.getTime_end());
            responseNotifyRestVo.setPayTime(DateUtils.stringToDate("yyyy-MM-dd HH:mm:ss",payTime));
            // The full parsed notice is passed along as JSON so the business service can see the
            // channel's raw fields.
            responseNotifyRestVo.setNotifyResultStr(JSON.toJSONString(orderRespVO));

            // The applicant is looked up by the bill's mchCode; its applyKey, not the channel key,
            // signs the outgoing message.
            PayApply payApply = payApplyService.getByApplyCode(payBill.getMchCode());
            responseNotifyRestVo.setApplyId(payApply.getApplyId());

            //生成签名
            Map<String, String> signMap = SignUtil.getKeyAndValue(responseNotifyRestVo);
            String sign = SignUtil.createSign(signMap, payApply.getApplyKey());
            responseNotifyRestVo.setSign(sign);
            paymentRecordsService.saveByBill(payBill.getDealTradeNo(),
                    payBill.getServiceCode(), RecordsEnum.IN_THE_CALLBACK);
            log.info("【微信】支付回调业务服务：{}", responseNotifyRestVo.toString());
            // Type "pay" sends RabbitMqPusher down its payment branch, which looks the bill up
            // again by dealTradeNo to find payNotifyUrl.
            rabbitMqPusher.notify("pay", JSON.toJSONString(responseNotifyRestVo));
            // The key joins outTradeNo and tradeType with an underscore, so outTradeNo "A1" with
            // tradeType "NATIVE" deletes "A1_NATIVE". The delete runs only after a successful push
            // call.
            final String rediskey = payBill.getOutTradeNo() + "_" + payBill.getTradeType();
            redisTemplateService.del(rediskey);
            return "ok";
        } catch (Exception e) {
            // Any exception after the bill update returns "error" even though the earlier update
            // and record writes have already run.
            log.error("【汇付宝】汇付回调结果异常,异常原因{},异常信息{}", e.getMessage(), e);
            return "error";
        }
    }


    @Override
    public void afterPropertiesSet() throws Exception {
        // The simple class name lowercased gives the registry key "hypay", so renaming the class
        // changes the key callers must use.
        NotifyFactory.register(this.getClass().getSimpleName().toLowerCase(), this);
    }


    /**
     * Rebuilds the channel's signing string from 14 fixed fields in ASCII key order, as key=value
     * pairs joined by "&", with the key appended last. It then takes the MD5, uppercases it and
     * compares the result with the notice's sign field. A missing field is appended as the text
     * "null" by StringBuilder, so the digest no longer matches unless the channel signed it the
     * same way.
     */
    public boolean createSign(Map map, String applyKey) {

       /*
        * 签名生成顺序 将参数按ascii码从小打到大字母排序
        * key=value拼接
        * */

        StringBuilder builder = new StringBuilder();

        builder.append("app_id").append("=").append(map.get("app_id")).append("&");
        builder.append("attach").append("=").append(map.get("attach")).append("&");
        builder.append("channel_trade_no").append("=").append(map.get("channel_trade_no")).append("&");
        builder.append("channel_type").append("=").append(map.get("channel_type")).append("&");
        builder.append("hy_bill_no").append("=").append(map.get("hy_bill_no")).append("&");
        builder.append("mch_uid").append("=").append(map.get("mch_uid")).append("&");
        builder.append("out_trade_no").append("=").append(map.get("out_trade_no")).append("&");
        builder.append("pay_option").append("=").append(map.get("pay_option")).append("&");
        builder.append("real_fee").append("=").append(map.get("real_fee")).append("&");
        builder.append("subject").append("=").append(map.get("subject")).append("&");
        builder.append("time_end").append("=").append(map.get("time_end")).append("&");
        builder.append("total_fee").append("=").append(map.get("total_fee")).append("&");
        builder.append("trade_status").append("=").append(map.get("trade_status")).append("&");
        builder.append("version").append("=").append(map.get("version")).append("&");
        // The key is added last with no trailing "&", and its value is never written to the log.
        builder.append("key").append("=").append(applyKey);


        //参入数字生成签名
        String sign = com.tormeria.aggregation.payment.server.hypay.hyutil.SignUtil.MD5en(builder.toString()).toUpperCase();
        log.info("签名结果：" + sign);

        //与回调中的签名比对
        boolean equals = sign.equals(map.get("sign"));


        return equals;
    }
}
