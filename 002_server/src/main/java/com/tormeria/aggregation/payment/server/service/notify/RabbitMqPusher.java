/*
 * Finds the business service's callback URL for a payment or refund result and queues the message
 * for delivery. The JSON is parsed only to get dealTradeNo and load the bill. The URL comes from
 * the bill's refundNotifyUrl or payNotifyUrl, and the original string is forwarded unchanged
 * inside a RabbitInfo through RabbitProduct.pushA. A missing bill or an absent URL ends the call
 * without queuing anything and without an error.
 */
package com.tormeria.aggregation.payment.server.service.notify;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.vo.ResponseNotifyRestVo;
import com.tormeria.aggregation.payment.common.vo.ResponseRefundNotifyRestVo;
import com.tormeria.aggregation.payment.server.rabbitmq.RabbitInfo;
import com.tormeria.aggregation.payment.server.rabbitmq.RabbitProduct;
import com.tormeria.aggregation.payment.server.service.NotifyService;
import com.tormeria.aggregation.payment.server.service.PayBillService;
import com.tormeria.aggregation.payment.server.utils.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RabbitMqPusher implements NotifyService {
    private static final Logger log = LoggerFactory.getLogger(RabbitMqPusher.class);
    @Autowired
    private PayBillService payBillService;

    @Autowired
    private RabbitProduct rabbitProduct;

    /**
     * 查找业务服务回调地址并将回调内容推送到消息队列
     *
     * @param type         "refund" 为退款回调，其余为支付回调
     * @param notifyRestVo 回调内容的JSON字符串
     */
    @Override
    public void notify(String type, String notifyRestVo) {
        log.info("获取回调地址，准备回调");

        String notifyUrl;
        // Only the exact string "refund" selects the refund branch; every other type, including
        // "pay" and null, is treated as a payment result.
        if ("refund".equals(type)) {
            //获取退款回调信息
            ResponseRefundNotifyRestVo responseRefundNotifyRestVo = JSONObject.toJavaObject(JSONObject.parseObject(notifyRestVo), ResponseRefundNotifyRestVo.class);
            PayBill payBill = payBillService.getByDealTradeNo(responseRefundNotifyRestVo.getDealTradeNo());
            // Returns silently, so the caller cannot tell that no callback was queued.
            if (null == payBill || null == payBill.getRefundNotifyUrl()) {
                return;
            }
            notifyUrl = payBill.getRefundNotifyUrl();
        } else {
            //获取支付回调信息
            ResponseNotifyRestVo responseNotifyRestVo = JSONObject.toJavaObject(JSONObject.parseObject(notifyRestVo), ResponseNotifyRestVo.class);
            PayBill payBill = payBillService.getByDealTradeNo(responseNotifyRestVo.getDealTradeNo());
            if (null == payBill || null == payBill.getPayNotifyUrl()) {
                return;
            }
            notifyUrl = payBill.getPayNotifyUrl();
        }
        RabbitInfo rabbitInfo = new RabbitInfo();
        // Null URLs have already returned above, so this check catches a URL that
        // StringUtil.isEmpty rejects, for example an empty string, and skips the push.
        if (StringUtil.isEmpty(notifyUrl)) {
            log.info("====业务服务回调地址为空，本次操作无回调====");
            return;
        } else {
            rabbitInfo.setUrl(notifyUrl);
        }
        rabbitInfo.setType(type);
        // The original JSON text is queued rather than the parsed object, so the receiver gets the
        // fields and sign exactly as they were signed.
        rabbitInfo.setNotifyRestVo(notifyRestVo);

        rabbitProduct.pushA(rabbitInfo);
    }
}
