/*
 * Fakes a successful payment notification for an existing bill, then records the bill as paid. It
 * loads the bill by outTradeNo and fills a ResponseNotifyRestVo with SUCCESS codes and the bill's
 * fields. It signs that object with the key of the PayApply found by the bill's merchant code,
 * posts it as JSON to the bill's notify URL, and then updates the bill and saves an add-order
 * record. The controller is registered only when pay.bill.environment is "test".
 */
package com.tormeria.aggregation.payment.server.controller;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.common.model.PayApply;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.vo.ResponseNotifyRestVo;
import com.tormeria.aggregation.payment.server.enums.OrderStatusEnum;
import com.tormeria.aggregation.payment.server.service.PayApplyService;
import com.tormeria.aggregation.payment.server.service.PayBillService;
import com.tormeria.aggregation.payment.server.service.mybank.AddOrderService;
import com.tormeria.aggregation.payment.server.utils.DateUtils;
import com.tormeria.aggregation.payment.server.utils.HttpsClientUtil;
import com.tormeria.aggregation.payment.server.utils.SignUtil;
import com.tormeria.aggregation.payment.server.utils.UUIDUtil;
import com.tormeria.aggregation.payment.server.utils.UniqueKeyGenerator;
import com.tormeria.framework.response.BaseResponse;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 临时支付回调业务接口
 * Marks a bill paid without any payment, so it exists only in the test pay environment.
 */
@RestController
@ConditionalOnProperty(name = "pay.bill.environment", havingValue = "test")
@RequestMapping("/test")
public class TestController {

    private static final Logger log = LoggerFactory.getLogger(TestController.class);

    @Resource
    private PayBillService payBillService;

    @Resource
    private PayApplyService payApplyService;

    @Resource
    private AddOrderService addOrderService;

    @GetMapping("/call_back")
    public BaseResponse<String> callBack(@RequestParam(name = "outTradeNo") String outTradeNo){

        // Every notification field below, and the later update, reads from this bill.
        PayBill payBill = payBillService.getByOutTradeNo(outTradeNo);

        //回调参数
        ResponseNotifyRestVo responseNotifyRestVo = new ResponseNotifyRestVo();
        // A random UUID stands in for the channel trade number, since no channel is involved.
        responseNotifyRestVo.setTradeNo(UUIDUtil.getUUID());
        responseNotifyRestVo.setReturnCode("SUCCESS");
        responseNotifyRestVo.setReturnMsg("SUCCESS");
        responseNotifyRestVo.setResultCode("SUCCESS");
        responseNotifyRestVo.setErrCode("SUCCESS");
        responseNotifyRestVo.setErrCodeDes("SUCCESS");
        responseNotifyRestVo.setPayChannel(payBill.getTradeChannel());
        responseNotifyRestVo.setServiceCode(payBill.getServiceCode());
        responseNotifyRestVo.setOutTradeNo(payBill.getOutTradeNo());
        responseNotifyRestVo.setDealTradeNo(payBill.getDealTradeNo());
        responseNotifyRestVo.setTotalAmount(payBill.getDealAmount());
        // Attach and remake are copied only when they are non-blank; otherwise they stay unset on
        // the notification.
        if (null != payBill.getAttach() && !"".equals(payBill.getAttach().trim())) {
            responseNotifyRestVo.setAttach(payBill.getAttach());
        }
        if (null != payBill.getRemake() && !"".equals(payBill.getRemake().trim())) {
            responseNotifyRestVo.setRemake(payBill.getRemake());
        }

        responseNotifyRestVo.setMchCode(payBill.getMchCode());
        responseNotifyRestVo.setMchId("aaaa");
        responseNotifyRestVo.setMchName("aaaa");

        // The current time is formatted and parsed back into a Date, which drops sub-second
        // precision. The same Date is used both in the notification and on the bill.
        String payTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        Date date = DateUtils.stringToDate("yyyy-MM-dd HH:mm:ss", payTime);
        responseNotifyRestVo.setPayTime(date);
        responseNotifyRestVo.setNotifyResultStr("bbb");
        // The bill's merchant code is used as the apply code; the PayApply found this way supplies
        // the applyId and the signing key.
        PayApply payApply = payApplyService.getByApplyCode(payBill.getMchCode());

        responseNotifyRestVo.setApplyId(payApply.getApplyId());
        // The signature is built from the fields set so far, so every other field must be set
        // before this line and setSign must come after it.
        Map<String, String> signMap = SignUtil.getKeyAndValue(responseNotifyRestVo);
        String sign = SignUtil.createSign(signMap, payApply.getApplyKey());
        responseNotifyRestVo.setSign(sign);

        String param = JSONObject.toJSONString(responseNotifyRestVo);
        log.info("临时测试支付回调业务服务：{}", param);
        // The reply is only logged; the bill is updated below whatever the notify URL returns.
        JSONObject result = HttpsClientUtil.doPostForJson(payBill.getPayNotifyUrl(), param);
        log.info("临时测试业务服务回调返回结果：JSONObject{}", result);

        // The bill gets a new trade number from UniqueKeyGenerator that differs from the UUID sent
        // in the notification. Its channel is set to WECHAT, while the notification carried the
        // bill's earlier trade channel.
        payBill.setTradeNo(UniqueKeyGenerator.generateViewId());
        payBill.setStatus(OrderStatusEnum.PAID.getValue());
        payBill.setPayTime(date);
        payBill.setTradeChannel("WECHAT");
        payBillService.update(payBill);
        // The add-order record is saved by outTradeNo only after the bill update.
        addOrderService.saveAddOrder(responseNotifyRestVo.getOutTradeNo());
        return BaseResponse.success();
    }
}
