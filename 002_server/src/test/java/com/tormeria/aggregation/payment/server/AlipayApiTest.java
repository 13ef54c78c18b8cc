package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.server.mapper.MchChanMapper;
import com.tormeria.aggregation.payment.server.mapper.PayBillMapper;
import com.tormeria.aggregation.payment.server.rabbitmq.RabbitMqConfig;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.Queue;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import java.math.BigDecimal;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * J13, J14, J15 for the Alipay channel and J21 (Alipay app authorization), against the gateway
 * stand-in's Alipay part (stubs/gateway/AlipayGateway.java), for merchants that carry its keys.
 */
class AlipayApiTest extends ApiTestBase {

    private static final List<String> TYPES = List.of("JSAPI", "APP", "PAGE", "F2FPRECREATE", "F2FPAY", "WAP");
    /** A barcode the stand-in pays at once; one ending in 0000 waits for the payer's password. */
    private static final String PAYS_AT_ONCE = "284567890123456789";
    private static final String WAITS_FOR_PASSWORD = "284567890123450000";

    @Value("${gateway.url}")
    private String gatewayUrl;
    @Autowired
    private PayBillMapper payBillMapper;
    @Autowired
    private MchChanMapper mchChanMapper;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private AmqpAdmin amqpAdmin;
    @Autowired
    private AmqpTemplate amqpTemplate;

    @Test
    void createOrderForEachTradeType() throws Exception {
        String applyCode = alipayMerchant(keys().getString("alipayPublicKey"));
        Map<String, String> expected = Map.of("JSAPI", "alipay_trade_create_response", "APP", "method=alipay.trade.app.pay",
                "PAGE", "alipay.trade.page.pay", "F2FPRECREATE", gatewayUrl, "F2FPAY", "tradeNo", "WAP", "alipay.trade.wap.pay");
        for (String type : TYPES) {
            String outTradeNo = "OUT" + unique();
            JSONObject answer = create(applyCode, type, outTradeNo, PAYS_AT_ONCE);
            assertEquals("1", answer.getString("code"), type + ": " + answer);
            JSONObject data = JSON.parseObject(answer.getString("data"));
            assertTrue(data.toJSONString().contains(expected.get(type)), type + ": " + data);
            PayBill bill = bill(outTradeNo);
            assertEquals(data.getString("dealTradeNo"), bill.getDealTradeNo());
            assertEquals(type, bill.getTradeType());
        }
    }

    /** J35's producer: a barcode payment Alipay has not settled at once (code 10003) goes to the polling queue. */
    @Test
    void barcodeNotPaidAtOnceQueuesPolling() throws Exception {
        String applyCode = alipayMerchant(keys().getString("alipayPublicKey"));
        // A second queue on the polling binding sees what is queued, while the program's own consumer takes its copy.
        Queue queue = new Queue("alipay-test-" + unique(), false, false, true);
        amqpAdmin.declareQueue(queue);
        amqpAdmin.declareBinding(new Binding(queue.getName(), Binding.DestinationType.QUEUE,
                RabbitMqConfig.SYNCHRO_NOTIFY_EXCHANGE_ORDER, RabbitMqConfig.SYNCHRO_NOTIFY_KEY, null));
        try {
            String outTradeNo = "OUT" + unique();
            JSONObject answer = create(applyCode, "F2FPAY", outTradeNo, WAITS_FOR_PASSWORD);
            assertEquals("2", answer.getString("code"), answer.toString());
            Object message = amqpTemplate.receiveAndConvert(queue.getName(), 5000);
            assertNotNull(message);
            JSONObject polling = JSON.parseObject((String) message);
            assertEquals(outTradeNo, polling.getString("outTradeNo"));
            assertEquals("ALIPAY", polling.getString("tradeChannl"));
        } finally {
            amqpAdmin.deleteQueue(queue.getName());
        }
    }

    /**
     * The SDK checks each answer's signature with the merchant's Alipay public key: with a wrong key
     * the stand-in's successful create is refused, and the code answers its failure.
     */
    @Test
    void answerWithWrongSignatureRefused() throws Exception {
        String applyCode = alipayMerchant(keys().getString("appPublicKey"));
        JSONObject answer = create(applyCode, "JSAPI", "OUT" + unique(), null);
        assertEquals("0", answer.getString("code"), answer.toString());
        assertTrue(answer.getString("msg").startsWith("支付宝小程序下单失败"), answer.toString());
    }

    @Test
    void queryPaidBill() throws Exception {
        String applyCode = alipayMerchant(keys().getString("alipayPublicKey"));
        String outTradeNo = "OUT" + unique();
        String tradeNo = JSON.parseObject(create(applyCode, "F2FPAY", outTradeNo, PAYS_AT_ONCE).getString("data")).getString("tradeNo");

        JSONObject query = postJson("/trade/query-order", Map.of("outTradeNo", outTradeNo)).getJSONObject("data");
        assertEquals("TRADE_SUCCESS", query.getString("tradeState"), query.toString());
        assertEquals(tradeNo, query.getString("tradeNo"));
        assertEquals(bill(outTradeNo).getDealTradeNo(), query.getString("dealTradeNo"));
    }

    @Test
    void businessRefundInFullAndPartialRefund() throws Exception {
        String applyCode = alipayMerchant(keys().getString("alipayPublicKey"));

        // In full (the bill's amount): the trade closes, the bill is refunded and the business told at once.
        PayBill whole = paidBill(applyCode);
        JSONObject business = getParams("/trade/business_refund", "outTradeNo", whole.getOutTradeNo(),
                "refundNotifyUrl", "http://127.0.0.1:1/refund");
        assertEquals("1", business.getString("code"), business.toString());
        PayBill refunded = bill(whole.getOutTradeNo());
        assertEquals(6, refunded.getStatus());
        assertEquals(0, new BigDecimal("1.00").compareTo(refunded.getRefundAmount()));

        // In part: the trade stays paid, the bill waits as refunding.
        PayBill part = paidBill(applyCode);
        JSONObject refund = postJson("/trade/refund", Map.of("applyCode", applyCode, "mchCode", applyCode,
                "payChannel", "ALIPAY", "outTradeNo", "REF" + unique(), "dealTradeNo", part.getDealTradeNo(),
                "refundAmount", "0.40", "refundNotifyUrl", "http://127.0.0.1:1/refund"));
        assertEquals("1", refund.getString("code"), refund.toString());
        PayBill refunding = bill(part.getOutTradeNo());
        assertEquals(5, refunding.getStatus());
        assertEquals(0, new BigDecimal("0.40").compareTo(refunding.getRefundAmount()));
    }

    /** J21: the authorization links, then Alipay's redirect with app_auth_code writes the token into the merchant's keys. */
    @Test
    void appAuthorizationLinksAndNotify() throws Exception {
        JSONObject keys = keys();
        String applyCode = alipayMerchant(keys.getString("alipayPublicKey"));
        // The service provider's keys: isv_info, which nothing in the program writes.
        String isvCode = "ISV" + unique();
        jdbcTemplate.update("insert into isv_info (code, channel, param) values (?, 'ALIPAY', ?)", isvCode,
                JSON.toJSONString(Map.of("appId", "2021000000000001", "mchAccount", "isv@example.com",
                        "privateKey", keys.getString("appPrivateKey"), "publicKey", keys.getString("alipayPublicKey"))));
        String state = Base64.getEncoder().encodeToString((isvCode + "," + applyCode + ",APP").getBytes(StandardCharsets.UTF_8));

        JSONObject links = getParams("/auth_ali/get_url", "isvCode", isvCode, "appType", "APP", "applyCode", applyCode)
                .getJSONObject("data");
        String pc = links.getString("pc");
        assertTrue(pc.startsWith("https://b.alipay.com/") && links.getString("h5").startsWith("alipays://"), links.toString());
        JSONObject agentOpParam = JSON.parseObject(URLDecoder.decode(pc.substring(pc.indexOf("bizData=") + 8),
                StandardCharsets.UTF_8)).getJSONObject("agentOpParam");
        assertEquals(state, agentOpParam.getString("state"));
        assertEquals("MOBILEAPP", agentOpParam.getJSONArray("appTypes").getString(0));

        mockMvc.perform(get("/auth_ali/notify").param("app_auth_code", "code" + isvCode).param("state", state));
        JSONObject param = JSON.parseObject(mchChanMapper.selectOneByCode(applyCode, "ALIPAY", "APP").getParam());
        assertEquals("authtoken_code" + isvCode, param.getString("appAuthToken"));
        assertEquals("2021000000000001", param.getString("appId"));
    }

    // ---------------------------------------------------------------- fixtures

    /** An ALIPAY application (its own merchant) with the stand-in's app key and the given Alipay public key for each type. */
    private String alipayMerchant(String alipayPublicKey) throws Exception {
        String applyCode = newApply("ALIPAY").getString("applyCode");
        for (String type : TYPES) {
            saveMchChan(applyCode, "ALIPAY", type, Map.of("appId", "2021000000000001",
                    "appPrivateKey", keys().getString("appPrivateKey"), "mchPublicKey", alipayPublicKey));
        }
        return applyCode;
    }

    private JSONObject create(String applyCode, String payType, String outTradeNo, String authCode) throws Exception {
        Map<String, Object> order = new HashMap<>(Map.of("applyCode", applyCode, "mchCode", applyCode,
                "payChannel", "ALIPAY", "payType", payType, "serviceCode", "SVC", "outTradeNo", outTradeNo,
                "totalAmount", "1.00", "actuallyAmount", "1.00", "productInfo", "goods",
                "userSign", "2088000000000001"));
        order.put("pageUrl", "http://127.0.0.1:1/page");
        if (authCode != null) {
            order.put("authCode", authCode);
        }
        return postJson("/trade/create-order", order);
    }

    /**
     * A barcode bill the stand-in pays at once, marked paid by the program when Alipay's payment
     * notification (the one the stand-in signs) reaches /notify/alipaynotify.
     */
    private PayBill paidBill(String applyCode) throws Exception {
        String outTradeNo = "OUT" + unique();
        assertEquals("1", create(applyCode, "F2FPAY", outTradeNo, PAYS_AT_ONCE).getString("code"));
        JSONObject notification = gateway("POST", "/alipay/test/pay?notify_url=http://127.0.0.1:1/none&out_trade_no="
                + bill(outTradeNo).getDealTradeNo()).getJSONObject("notification");
        MockHttpServletRequestBuilder notify = post("/notify/alipaynotify");
        notification.forEach((k, v) -> notify.param(k, String.valueOf(v)));
        mockMvc.perform(notify);
        PayBill bill = bill(outTradeNo);
        assertEquals(3, bill.getStatus());
        return bill;
    }

    private PayBill bill(String outTradeNo) {
        return payBillMapper.selectOne(new QueryWrapper<PayBill>().eq("out_trade_no", outTradeNo).orderByAsc("id").last("limit 1"));
    }

    /** The stand-in's keys (GET /alipay/test/keys): alipayPublicKey, appPrivateKey, appPublicKey. */
    private JSONObject keys() throws Exception {
        return gateway("GET", "/alipay/test/keys");
    }

    private JSONObject gateway(String method, String path) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(gatewayUrl + path))
                .method(method, HttpRequest.BodyPublishers.noBody()).build();
        return JSON.parseObject(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
    }
}
