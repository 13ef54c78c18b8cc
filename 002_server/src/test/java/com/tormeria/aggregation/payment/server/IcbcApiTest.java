package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.rabbitmq.client.Channel;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.server.enums.OrderStatusEnum;
import com.tormeria.aggregation.payment.server.mapper.PayBillMapper;
import com.tormeria.aggregation.payment.server.rabbitmq.RabbitConsumer;
import com.tormeria.aggregation.payment.server.rabbitmq.RabbitMqConfig;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import java.math.BigDecimal;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * J13, J15 (with J35's ICBC refund-status polling) and J36 for an application of type ICBC, against
 * the gateway stand-in's ICBC part (stubs/gateway/IcbcGateway.java), for a merchant that carries
 * its keys.
 */
class IcbcApiTest extends ApiTestBase {

    @Value("${gateway.url}")
    private String gatewayUrl;
    @Autowired
    private PayBillMapper payBillMapper;
    @Autowired
    private RabbitConsumer rabbitConsumer;
    @Autowired
    private AmqpAdmin amqpAdmin;
    @Autowired
    private AmqpTemplate amqpTemplate;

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

    @Test
    void paymentNotificationMarksBillPaid() throws Exception {
        PayBill bill = paidBill(icbcMerchant());
        assertNotNull(bill.getTradeNo());
        assertNotNull(bill.getPayTime());
    }

    @Test
    void notificationWithBadSignatureChangesNothing() throws Exception {
        String applyCode = icbcMerchant();
        String outTradeNo = "OUT" + unique();
        create(applyCode, outTradeNo);
        JSONObject notification = notification(outTradeNo);
        notification.put("biz_content", notification.getString("biz_content").replace("\"total_amt\":\"1250\"", "\"total_amt\":\"1\""));
        JSONObject answer = sendNotification(notification);
        assertEquals(-1, answer.getJSONObject("response_biz_content").getIntValue("return_code"), answer.toString());
        PayBill bill = bill(outTradeNo);
        assertEquals(OrderStatusEnum.UNPAY.getValue(), bill.getStatus());
        assertNull(bill.getTradeNo());
    }

    /** The refund, then the refund-status polling message as RabbitConsumer takes it, until refunded. */
    @Test
    void refundThenPollingMarksRefunded() throws Exception {
        String applyCode = icbcMerchant();
        PayBill paid = paidBill(applyCode);
        // A second queue on the polling binding sees what is queued, while the program's own consumer takes its copy.
        Queue queue = new Queue("icbc-test-" + unique(), false, false, true);
        amqpAdmin.declareQueue(queue);
        amqpAdmin.declareBinding(new Binding(queue.getName(), Binding.DestinationType.QUEUE,
                RabbitMqConfig.SYNCHRO_NOTIFY_EXCHANGE_ORDER, RabbitMqConfig.SYNCHRO_NOTIFY_KEY, null));
        try {
            JSONObject refund = postJson("/trade/refund", Map.of("applyCode", applyCode, "mchCode", applyCode,
                    "payChannel", "ICBC", "outTradeNo", paid.getOutTradeNo(), "dealTradeNo", paid.getDealTradeNo(),
                    "totalAmount", "4.00", "refundAmount", "4.00", "refundNotifyUrl", "http://127.0.0.1:1/refund"));
            assertEquals("1", refund.getString("code"), refund.toString());
            assertEquals(OrderStatusEnum.REFUNDING.getValue(), bill(paid.getOutTradeNo()).getStatus());

            // Other polling loops (other channels' barcode payments) pass through the same binding.
            Message message = amqpTemplate.receive(queue.getName(), 5000);
            while (message != null && !new String(message.getBody(), StandardCharsets.UTF_8).contains(paid.getDealTradeNo())) {
                message = amqpTemplate.receive(queue.getName(), 5000);
            }
            assertNotNull(message);
            rabbitConsumer.listenOrderOverTime(Mockito.mock(Channel.class), message);
            PayBill refunded = bill(paid.getOutTradeNo());
            assertEquals(OrderStatusEnum.HAVE_A_REFUND.getValue(), refunded.getStatus());
            assertNotNull(refunded.getRefundNo());
            assertEquals(0, new BigDecimal("4.00").compareTo(refunded.getRefundAmount()));
        } finally {
            amqpAdmin.deleteQueue(queue.getName());
        }
    }

    // ---------------------------------------------------------------- fixtures

    /** An ICBC application with its merchant, whose JSAPI keys are the stand-in's app key and ICBC public key. */
    private String icbcMerchant() throws Exception {
        String applyCode = newApply("ICBC").getString("applyCode");
        postJson("/payMch/save", Map.of("code", applyCode, "name", "mch-" + applyCode, "applyCode", applyCode, "status", 1));
        JSONObject keys = gateway("GET", "/icbc/test/keys");
        saveMchChan(applyCode, "ICBC", "JSAPI", Map.of("mchAccount", "020001234567", "secret", "0200012345670201",
                "appId", "wx7e57a99b0c1d2e3f", "subAppId", "10000000000000005678",
                "appPrivateKey", keys.getString("appPrivateKey"), "mchPublicKey", keys.getString("icbcPublicKey")));
        return applyCode;
    }

    private JSONObject create(String applyCode, String outTradeNo) throws Exception {
        return postJson("/trade/create-order", Map.of("applyCode", applyCode, "mchCode", applyCode, "payChannel", "ICBC", "payType", "JSAPI",
                "serviceCode", "SVC", "outTradeNo", outTradeNo, "totalAmount", "12.50", "actuallyAmount", "12.50",
                "productInfo", "goods", "userSign", "openid-" + outTradeNo));
    }

    /** The payment notification the stand-in signs for the order (its own post goes nowhere). */
    private JSONObject notification(String outTradeNo) throws Exception {
        return gateway("POST", "/icbc/test/pay?notify_url=http://127.0.0.1:1/none&out_trade_no=" + outTradeNo)
                .getJSONObject("notification");
    }

    private JSONObject sendNotification(JSONObject notification) throws Exception {
        MockHttpServletRequestBuilder notify = post("/notify/icbcpaynotify");
        notification.forEach((k, v) -> notify.param(k, String.valueOf(v)));
        return call(notify);
    }

    /** A bill of 12.50 marked paid by the program when ICBC's payment notification reaches /notify/icbcpaynotify. */
    private PayBill paidBill(String applyCode) throws Exception {
        String outTradeNo = "OUT" + unique();
        assertEquals("1", create(applyCode, outTradeNo).getString("code"));
        JSONObject answer = sendNotification(notification(outTradeNo));
        assertEquals(0, answer.getJSONObject("response_biz_content").getIntValue("return_code"), answer.toString());
        PayBill bill = bill(outTradeNo);
        assertEquals(OrderStatusEnum.PAID.getValue(), bill.getStatus());
        return bill;
    }

    private PayBill bill(String outTradeNo) {
        return payBillMapper.selectOne(new QueryWrapper<PayBill>().eq("out_trade_no", outTradeNo).orderByAsc("id").last("limit 1"));
    }

    private JSONObject gateway(String method, String path) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(gatewayUrl + path))
                .method(method, HttpRequest.BodyPublishers.noBody()).build();
        return JSON.parseObject(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
    }
}
