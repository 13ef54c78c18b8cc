package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.rabbitmq.client.Channel;
import com.sun.net.httpserver.HttpServer;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.PayChan;
import com.tormeria.aggregation.payment.common.model.PayMch;
import com.tormeria.aggregation.payment.common.model.PaymentRecords;
import com.tormeria.aggregation.payment.common.vo.ResponseNotifyRestVo;
import com.tormeria.aggregation.payment.server.mapper.PayBillMapper;
import com.tormeria.aggregation.payment.server.mapper.PayChanMapper;
import com.tormeria.aggregation.payment.server.mapper.PayMchMapper;
import com.tormeria.aggregation.payment.server.mapper.PaymentRecordsMapper;
import com.tormeria.aggregation.payment.server.rabbitmq.OrderRabbitInfo;
import com.tormeria.aggregation.payment.server.rabbitmq.RabbitConsumer;
import com.tormeria.aggregation.payment.server.utils.SignUtil;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * J36 (channel notifications at /notify/{type}), J33 (the merchant's callback and its retries), J34
 * (order timeout), J35 (barcode polling) and J42 (/test/call_back), against the gateway stand-in's
 * WeChat Pay and Alipay parts; the merchant is a small HTTP receiver of this test. The program
 * listens on a real port here, the one it gives the channels to call back (remote.call.address).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class NotifyApiTest extends ApiTestBase {

    private static final int PORT = freePort();
    private static final Properties KEYS = testKeys();
    /** Paid at once by the stand-in; the 1800 one is still paying at first (USERPAYING), then paid. */
    private static final String PAYS_AT_ONCE = "134567890123456789";
    private static final String STILL_PAYING = "180012345678901234";

    @DynamicPropertySource
    static void programAddress(DynamicPropertyRegistry registry) {
        registry.add("server.port", () -> PORT);
        registry.add("remote.call.address", () -> "http://127.0.0.1:" + PORT);
    }

    @Value("${gateway.url}")
    private String gatewayUrl;
    @Autowired
    private PayBillMapper payBillMapper;
    @Autowired
    private PaymentRecordsMapper paymentRecordsMapper;
    @Autowired
    private PayMchMapper payMchMapper;
    @Autowired
    private PayChanMapper payChanMapper;
    @Autowired
    private StringRedisTemplate redis;
    @Autowired
    private RabbitConsumer rabbitConsumer;

    /** J36 + J33: WeChat posts the payment result; the bill is paid and the merchant gets one signed callback. */
    @Test
    void wechatPaymentNotified() throws Exception {
        try (Merchant merchant = new Merchant(0)) {
            JSONObject apply = wechatMerchant();
            String outTradeNo = "OUT" + unique();
            assertEquals("1", createWechat(apply, "JSAPI", outTradeNo, null, merchant.url()).getString("code"));
            String dealTradeNo = bill(outTradeNo).getDealTradeNo();
            assertTrue(redis.hasKey(outTradeNo + "_JSAPI"));

            HttpResponse<String> paid = gateway("/wxpay/test/pay?out_trade_no=" + dealTradeNo);
            assertEquals(200, paid.statusCode(), paid.body());
            assertTrue(JSON.parseObject(paid.body()).getString("notify_answer").contains("SUCCESS"), paid.body());
            PayBill bill = bill(outTradeNo);
            assertEquals(3, bill.getStatus());
            assertNotNull(bill.getTradeNo());
            // Paid: the order's key is gone, so its timeout message will leave it alone.
            assertFalse(redis.hasKey(outTradeNo + "_JSAPI"));

            ResponseNotifyRestVo callback = merchant.next(10);
            assertSigned(callback, apply);
            assertEquals(outTradeNo, callback.getOutTradeNo());
            assertEquals(bill.getTradeNo(), callback.getTradeNo());
            assertEquals("SUCCESS", callback.getResultCode());
            awaitRecord(dealTradeNo, 6);
            assertEquals(List.of(1, 2, 5, 6), results(dealTradeNo));
            assertEquals(0, merchant.callbacks.size());
        }
    }

    /** J36: a forged Alipay notification is refused and changes nothing; Alipay's own one pays the bill. */
    @Test
    void alipayPaymentNotifiedAndForgeryRefused() throws Exception {
        try (Merchant merchant = new Merchant(0)) {
            JSONObject apply = newApply("ALIPAY");
            String applyCode = apply.getString("applyCode");
            JSONObject keys = JSON.parseObject(gateway("/alipay/test/keys").body());
            saveMchChan(applyCode, "ALIPAY", "F2FPRECREATE", Map.of("appId", "2021000000000001",
                    "appPrivateKey", keys.getString("appPrivateKey"), "mchPublicKey", keys.getString("alipayPublicKey")));
            String outTradeNo = "OUT" + unique();
            Map<String, Object> order = order(applyCode, "ALIPAY", "F2FPRECREATE", outTradeNo, merchant.url());
            assertEquals("1", postJson("/trade/create-order", order).getString("code"));
            String dealTradeNo = bill(outTradeNo).getDealTradeNo();

            String forged = postForm("/notify/alipaynotify", "out_trade_no", dealTradeNo, "trade_no", "2099" + unique(),
                    "trade_status", "TRADE_SUCCESS", "total_amount", "0.10", "gmt_payment", "2024-01-01 10:00:00",
                    "sign_type", "RSA2", "sign", "Zm9yZ2Vk");
            assertEquals("failure", forged);
            assertEquals(1, bill(outTradeNo).getStatus());
            assertEquals(List.of(1), results(dealTradeNo));

            HttpResponse<String> paid = gateway("/alipay/test/pay?out_trade_no=" + dealTradeNo);
            assertEquals(200, paid.statusCode(), paid.body());
            PayBill bill = bill(outTradeNo);
            assertEquals(3, bill.getStatus());
            ResponseNotifyRestVo callback = merchant.next(10);
            assertSigned(callback, apply);
            assertEquals(bill.getTradeNo(), callback.getTradeNo());
            awaitRecord(dealTradeNo, 6);
            assertEquals(0, merchant.callbacks.size());
        }
    }

    /** J33: a merchant that does not answer SUCCESS is called again from the 15-second retry queue. */
    @Test
    void failedCallbackRetriedAfterFifteenSeconds() throws Exception {
        try (Merchant merchant = new Merchant(1)) {
            JSONObject apply = wechatMerchant();
            String outTradeNo = "OUT" + unique();
            assertEquals("1", createWechat(apply, "MICROPAY", outTradeNo, PAYS_AT_ONCE, merchant.url()).getString("code"));
            ResponseNotifyRestVo first = merchant.next(10);
            long firstAt = System.nanoTime();
            ResponseNotifyRestVo again = merchant.next(30);
            long seconds = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - firstAt);
            assertTrue(seconds >= 13, "retried after " + seconds + " s");
            assertEquals(first.getSign(), again.getSign());
            String dealTradeNo = bill(outTradeNo).getDealTradeNo();
            awaitRecord(dealTradeNo, 6);
            assertEquals(List.of(1, 2, 5, 6), results(dealTradeNo));
        }
    }

    /** J34: the timeout message of an order nobody paid closes it at the channel and drops its key. */
    @Test
    void unpaidOrderClosedByTimeout() throws Exception {
        JSONObject apply = wechatMerchant();
        String outTradeNo = "OUT" + unique();
        assertEquals("1", createWechat(apply, "JSAPI", outTradeNo, null, "http://127.0.0.1:1/pay").getString("code"));
        String redisKey = outTradeNo + "_JSAPI";
        assertTrue(redis.hasKey(redisKey));

        // The message as the delay queue hands it on after its 30 minutes.
        OrderRabbitInfo info = new OrderRabbitInfo();
        info.setRedisKey(redisKey);
        info.setOutTradeNo(outTradeNo);
        info.setTradeChannl("WECHAT");
        Channel channel = Mockito.mock(Channel.class);
        MessageProperties properties = new MessageProperties();
        properties.setDeliveryTag(7L);
        rabbitConsumer.listenOrderOverTime(info, channel, new Message(new byte[0], properties));

        Mockito.verify(channel).basicAck(7L, false);
        assertFalse(redis.hasKey(redisKey));
        // Closed at WeChat: it can no longer be paid.
        assertEquals(409, gateway("/wxpay/test/pay?out_trade_no=" + bill(outTradeNo).getDealTradeNo()).statusCode());
        assertEquals(1, bill(outTradeNo).getStatus());
    }

    /** J35: a barcode payment still paying is polled through the queue until WeChat says it is paid. */
    @Test
    void payingBarcodePolledUntilPaid() throws Exception {
        try (Merchant merchant = new Merchant(0)) {
            JSONObject apply = wechatMerchant();
            String outTradeNo = "OUT" + unique();
            JSONObject paying = createWechat(apply, "MICROPAY", outTradeNo, STILL_PAYING, merchant.url());
            assertEquals("2", paying.getString("code"), paying.toString());
            assertEquals(1, bill(outTradeNo).getStatus());

            ResponseNotifyRestVo callback = merchant.next(30);
            assertSigned(callback, apply);
            PayBill bill = bill(outTradeNo);
            assertEquals(3, bill.getStatus());
            assertEquals(bill.getTradeNo(), callback.getTradeNo());
        }
    }

    /** J42: /test/call_back marks the bill paid and sends the merchant a signed success callback. */
    @Test
    void testCallBack() throws Exception {
        try (Merchant merchant = new Merchant(0)) {
            JSONObject apply = wechatMerchant();
            String outTradeNo = "OUT" + unique();
            createWechat(apply, "JSAPI", outTradeNo, null, merchant.url());

            assertEquals("1", getParams("/test/call_back", "outTradeNo", outTradeNo).getString("code"));
            ResponseNotifyRestVo callback = merchant.next(1);
            assertSigned(callback, apply);
            assertEquals("SUCCESS", callback.getReturnCode());
            PayBill bill = bill(outTradeNo);
            assertEquals(3, bill.getStatus());
            assertNotNull(bill.getTradeNo());
        }
    }

    // ---------------------------------------------------------------- fixtures

    /** A ZWBY application (its own merchant) with the stand-in's WeChat test keys for JSAPI and MICROPAY. */
    private JSONObject wechatMerchant() throws Exception {
        JSONObject apply = newApply("ZWBY");
        String applyCode = apply.getString("applyCode");
        Long payMchId = payMchMapper.selectOne(new QueryWrapper<PayMch>().eq("code", applyCode).last("limit 1")).getId();
        QueryWrapper<PayChan> wechat = new QueryWrapper<PayChan>().eq("code", "WECHAT").eq("status", 1).last("limit 1");
        if (payChanMapper.selectOne(wechat) == null) {
            postJson("/payChan/save", Map.of("name", "微信", "code", "WECHAT", "status", 1));
        }
        Long chanId = payChanMapper.selectOne(wechat).getId();
        Map<String, String> param = Map.of("appId", KEYS.getProperty("wechat.appId"),
                "mchAccount", KEYS.getProperty("wechat.mchId"), "mchPublicKey", KEYS.getProperty("wechat.mchKey"));
        for (String type : List.of("JSAPI", "MICROPAY")) {
            assertEquals("1", postJson("/mchchan/save", Map.of("mchId", payMchId, "mchName", "mch-" + applyCode,
                    "mchCode", applyCode, "chanId", chanId, "chanCode", "WECHAT", "type", type, "wxPayParam", param))
                    .getString("code"));
        }
        return apply;
    }

    private JSONObject createWechat(JSONObject apply, String payType, String outTradeNo, String authCode, String notifyUrl)
            throws Exception {
        Map<String, Object> order = order(apply.getString("applyCode"), "WECHAT", payType, outTradeNo, notifyUrl);
        if (authCode != null) {
            order.put("authCode", authCode);
        }
        return postJson("/trade/create-order", order);
    }

    private static Map<String, Object> order(String applyCode, String channel, String payType, String outTradeNo, String notifyUrl) {
        Map<String, Object> order = new HashMap<>(Map.of("applyCode", applyCode, "mchCode", applyCode,
                "payChannel", channel, "payType", payType, "serviceCode", "SVC", "outTradeNo", outTradeNo,
                "totalAmount", "0.10", "actuallyAmount", "0.10", "productInfo", "goods", "payNotifyUrl", notifyUrl));
        order.put("userSign", "openid-" + outTradeNo);
        return order;
    }

    /** A form post through the program's endpoint, answered in plain text (as a channel reads it). */
    private String postForm(String url, String... keyValues) throws Exception {
        MockHttpServletRequestBuilder request = post(url);
        for (int i = 0; i < keyValues.length; i += 2) {
            request.param(keyValues[i], keyValues[i + 1]);
        }
        return mockMvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    /** The callback carries the sign the merchant recomputes with its application key. */
    private static void assertSigned(ResponseNotifyRestVo callback, JSONObject apply) {
        assertEquals(apply.getString("applyId"), callback.getApplyId());
        assertEquals(SignUtil.createSign(SignUtil.getKeyAndValue(callback), apply.getString("applyKey")), callback.getSign());
    }

    private PayBill bill(String outTradeNo) {
        return payBillMapper.selectOne(new QueryWrapper<PayBill>().eq("out_trade_no", outTradeNo).orderByAsc("id").last("limit 1"));
    }

    /** The payment records of a bill, as their results (RecordsEnum values), in the order written. */
    private List<Integer> results(String dealTradeNo) {
        return paymentRecordsMapper.selectList(new QueryWrapper<PaymentRecords>().eq("out_trade_no", dealTradeNo).orderByAsc("id"))
                .stream().map(PaymentRecords::getResults).collect(Collectors.toList());
    }

    private void awaitRecord(String dealTradeNo, int result) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!results(dealTradeNo).contains(result) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertTrue(results(dealTradeNo).contains(result), "record " + result + " of " + dealTradeNo + ": " + results(dealTradeNo));
    }

    private HttpResponse<String> gateway(String path) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(gatewayUrl + path))
                .method(path.contains("/test/keys") ? "GET" : "POST", HttpRequest.BodyPublishers.noBody()).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    /** The merchant's notify URL: keeps each callback, answers FAIL to the first failFirst ones, SUCCESS after. */
    private static final class Merchant implements AutoCloseable {

        final BlockingQueue<String> callbacks = new LinkedBlockingQueue<>();
        private final AtomicInteger failures;
        private final HttpServer server;

        Merchant(int failFirst) throws IOException {
            failures = new AtomicInteger(failFirst);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/notify", exchange -> {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String data = failures.getAndDecrement() > 0 ? "FAIL" : "SUCCESS";
                byte[] answer = ("{\"code\":\"1\",\"msg\":\"ok\",\"data\":\"" + data + "\"}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
                callbacks.add(body);
            });
            server.start();
        }

        String url() {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/notify";
        }

        ResponseNotifyRestVo next(int seconds) throws InterruptedException {
            String body = callbacks.poll(seconds, TimeUnit.SECONDS);
            assertNotNull(body, "no callback reached the merchant in " + seconds + " s");
            return JSON.parseObject(body, ResponseNotifyRestVo.class);
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Properties testKeys() {
        Path file = Path.of("stubs/gateway/test-keys.properties");
        if (!Files.exists(file)) {
            file = Path.of("../stubs/gateway/test-keys.properties");
        }
        Properties keys = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            keys.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException("stubs/gateway/test-keys.properties: " + e.getMessage(), e);
        }
        return keys;
    }
}
