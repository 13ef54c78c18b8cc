package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rabbitmq.client.Channel;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.server.enums.OrderStatusEnum;
import com.tormeria.aggregation.payment.server.enums.RecordsEnum;
import com.tormeria.aggregation.payment.server.rabbitmq.RabbitConsumer;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.amqp.core.Message;
import org.springframework.beans.factory.annotation.Autowired;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J13, J15 (with J35's ICBC refund-status polling) and J36 for an application of type ICBC, against
 * the gateway stand-in's ICBC part (stubs/gateway/IcbcGateway.java), for a merchant that carries
 * its keys.
 */
class IcbcApiTest extends ApiTestBase {

    @Autowired
    private RabbitConsumer rabbitConsumer;

    @Test
    void createOrder() throws Exception {
        String applyCode = icbcMerchant();
        String outTradeNo = "OUT" + unique();
        JSONObject answer = create(applyCode, outTradeNo);
        assertEquals("1", answer.getString("code"), answer.toString());
        JSONObject data = JSON.parseObject(answer.getString("data"));
        assertTrue(data.getString("packageValue").startsWith("prepay_id="), data.toString());
        assertNotNull(data.getString("paySign"));
        PayBill bill = bill(outTradeNo);
        assertEquals(data.getString("dealTradeNo"), bill.getDealTradeNo());
        assertEquals(OrderStatusEnum.UNPAY.getValue(), bill.getStatus());
    }

    /** A notification with a bad signature changes nothing; ICBC's own one marks the bill paid. */
    @Test
    void paymentNotificationMarksBillPaidAndOneWithABadSignatureIsRefused() throws Exception {
        String applyCode = icbcMerchant();
        String outTradeNo = "OUT" + unique();
        create(applyCode, outTradeNo);
        JSONObject notification = notification(outTradeNo);
        JSONObject forged = (JSONObject) notification.clone();
        forged.put("biz_content", notification.getString("biz_content").replace("\"total_amt\":\"1250\"", "\"total_amt\":\"1\""));
        JSONObject answer = call(formPost("/notify/icbcpaynotify", forged));
        assertEquals(-1, answer.getJSONObject("response_biz_content").getIntValue("return_code"), answer.toString());
        PayBill bill = bill(outTradeNo);
        assertEquals(OrderStatusEnum.UNPAY.getValue(), bill.getStatus());
        assertNull(bill.getTradeNo());

        PayBill paid = paidBill(outTradeNo, notification);
        assertNotNull(paid.getTradeNo());
        assertNotNull(paid.getPayTime());

        // ICBC sends the notification again: it is answered, and the bill is not paid twice.
        paidBill(outTradeNo, notification);
        assertEquals(1, Collections.frequency(results(paid.getDealTradeNo()), RecordsEnum.HAVE_TO_PAY.getValue()));
    }

    /** The refund, then the refund-status polling message as RabbitConsumer takes it, until refunded. */
    @Test
    void refundThenPollingMarksRefunded() throws Exception {
        String applyCode = icbcMerchant();
        String outTradeNo = "OUT" + unique();
        assertEquals("1", create(applyCode, outTradeNo).getString("code"));
        PayBill paid = paidBill(outTradeNo, notification(outTradeNo));
        try (PollingQueueSpy queued = spyOnPollingQueue()) {
            JSONObject refund = postJson("/trade/refund", Map.of("applyCode", applyCode, "mchCode", applyCode,
                    "payChannel", "ICBC", "outTradeNo", paid.getOutTradeNo(), "dealTradeNo", paid.getDealTradeNo(),
                    "totalAmount", "12.50", "refundAmount", "4.00", "refundNotifyUrl", "http://127.0.0.1:1/refund"));
            assertEquals("1", refund.getString("code"), refund.toString());
            assertEquals(OrderStatusEnum.REFUNDING.getValue(), bill(paid.getOutTradeNo()).getStatus());
            assertEquals(0, new BigDecimal("4.00").compareTo(bill(paid.getOutTradeNo()).getRefundAmount()));
            assertEquals(1, Collections.frequency(results(paid.getDealTradeNo()), RecordsEnum.REFUND.getValue()));

            // Other polling loops (other channels' barcode payments) pass through the same binding.
            Message message = queued.receive(5000);
            while (message != null && !new String(message.getBody(), StandardCharsets.UTF_8).contains(paid.getDealTradeNo())) {
                message = queued.receive(5000);
            }
            assertNotNull(message);
            rabbitConsumer.listenOrderOverTime(Mockito.mock(Channel.class), message);
            PayBill refunded = bill(paid.getOutTradeNo());
            assertEquals(OrderStatusEnum.HAVE_A_REFUND.getValue(), refunded.getStatus());
            assertNotNull(refunded.getRefundNo());
            assertEquals(0, new BigDecimal("4.00").compareTo(refunded.getRefundAmount()));
        }
    }

    // ---------------------------------------------------------------- fixtures

    /** An ICBC application with its merchant, whose JSAPI keys are the stand-in's app key and ICBC public key. */
    private String icbcMerchant() throws Exception {
        String applyCode = newApply("ICBC").getString("applyCode");
        postJson("/payMch/save", Map.of("code", applyCode, "name", "mch-" + applyCode, "applyCode", applyCode, "status", 1));
        JSONObject keys = gatewayJson("GET", "/icbc/test/keys");
        saveMchChan(applyCode, "ICBC", "JSAPI", Map.of("mchAccount", "020001234567", "secret", "0200012345670201",
                "appId", "wx7e57a99b0c1d2e3f", "subAppId", "10000000000000005678",
                "appPrivateKey", keys.getString("appPrivateKey"), "mchPublicKey", keys.getString("icbcPublicKey")));
        return applyCode;
    }

    private JSONObject create(String applyCode, String outTradeNo) throws Exception {
        Map<String, Object> order = orderBody(applyCode, "ICBC", "JSAPI", outTradeNo, "12.50");
        order.put("userSign", "openid-" + outTradeNo);
        return postJson("/trade/create-order", order);
    }

    /** The payment notification the stand-in signs for the order (its own post goes nowhere). */
    private JSONObject notification(String outTradeNo) throws Exception {
        return gatewayJson("POST", "/icbc/test/pay?notify_url=http://127.0.0.1:1/none&out_trade_no=" + outTradeNo)
                .getJSONObject("notification");
    }

    /** The bill of 12.50 once ICBC's payment notification has reached /notify/icbcpaynotify and the program marked it paid. */
    private PayBill paidBill(String outTradeNo, JSONObject notification) throws Exception {
        JSONObject answer = call(formPost("/notify/icbcpaynotify", notification));
        assertEquals(0, answer.getJSONObject("response_biz_content").getIntValue("return_code"), answer.toString());
        PayBill bill = bill(outTradeNo);
        assertEquals(OrderStatusEnum.PAID.getValue(), bill.getStatus());
        return bill;
    }
}
