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
import com.tormeria.aggregation.payment.server.mapper.PayBillMapper;
import com.tormeria.aggregation.payment.server.mapper.PayChanMapper;
import com.tormeria.aggregation.payment.server.mapper.PayMchMapper;
import com.tormeria.aggregation.payment.server.mapper.PaymentRecordsMapper;
import com.tormeria.aggregation.payment.server.rabbitmq.OrderRabbitInfo;
import com.tormeria.aggregation.payment.server.rabbitmq.RabbitConsumer;
import com.tormeria.aggregation.payment.server.rabbitmq.RabbitMqConfig;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.amqp.core.Binding;
import org.mockito.Mockito;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.core.Queue;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * The whole program, started as PaymentApplication starts it, on this machine's MariaDB, Redis and
 * RabbitMQ (bin/services.sh); requests go through its own HTTP endpoints and filters.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class ApiTestBase {

    /*
     * WxJava 4.4.0 fetches the WeChat Pay platform certificate from the fixed address
     * https://api.mch.weixin.qq.com/v3/certificates, whatever base URL it is given. The gateway
     * stand-in answers that host over TLS on 127.0.0.1:443 and writes, in target/gateway/wxpayv3/, a
     * hosts file naming it and a trust store holding its certificate (stubs/gateway/WxPayV3.java);
     * this JVM resolves and trusts through them, as the program started by hand does with the same
     * three -D flags. The hosts file is read once, before the first name lookup: hence here.
     */
    static {
        for (String root : new String[] {"", "../"}) {
            java.io.File dir = new java.io.File(root + "target/gateway/wxpayv3");
            if (new java.io.File(dir, "hosts").isFile() && new java.io.File(dir, "tls-trust.p12").isFile()) {
                System.setProperty("jdk.net.hosts.file", new java.io.File(dir, "hosts").getAbsolutePath());
                System.setProperty("javax.net.ssl.trustStore", new java.io.File(dir, "tls-trust.p12").getAbsolutePath());
                System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
                break;
            }
        }
    }

    /** The made-up keys the gateway stand-in signs and checks with (stubs/gateway/test-keys.properties). */
    private static final Properties TEST_KEYS = loadTestKeys();
    /** Barcodes the stand-in's WeChat Pay and Alipay parts pay at once. */
    protected static final String WECHAT_PAYS_AT_ONCE = "134567890123456789";
    protected static final String ALIPAY_PAYS_AT_ONCE = "284567890123456789";

    @Autowired
    protected MockMvc mockMvc;
    @Autowired
    protected PayBillMapper payBillMapper;
    @Autowired
    protected PayMchMapper payMchMapper;
    @Autowired
    private PayChanMapper payChanMapper;
    @Autowired
    private PaymentRecordsMapper paymentRecordsMapper;
    @Autowired
    private AmqpAdmin amqpAdmin;
    @Autowired
    private AmqpTemplate amqpTemplate;
    @Autowired
    private RabbitConsumer rabbitConsumer;
    @Value("${gateway.url}")
    protected String gatewayUrl;

    /** A suffix that keeps names and codes of one run apart from earlier runs on the same database. */
    protected static String unique() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    /**
     * A new application (POST /apply/save_pay_apply), its merchant code being the application code,
     * as PayServiceImpl falls back to it. Returns the saved application (applyCode, applyKey, id).
     */
    protected JSONObject newApply(String applyType) throws Exception {
        String applyCode = "APP" + unique();
        JSONObject apply = new JSONObject();
        apply.put("applyName", "apply-" + applyCode);
        apply.put("applyCode", applyCode);
        apply.put("applyType", applyType);
        return postJson("/apply/save_pay_apply", apply).getJSONObject("data");
    }

    /** Saves a merchant's channel keys (POST /mchchan/save) for the code, channel and trade type. */
    protected void saveMchChan(String mchCode, String chanCode, String type, Map<String, ?> param) throws Exception {
        JSONObject mchChan = new JSONObject();
        mchChan.put("mchCode", mchCode);
        mchChan.put("mchName", "mch-" + mchCode);
        mchChan.put("chanCode", chanCode);
        mchChan.put("type", type);
        mchChan.put("wxPayParam", param);
        postJson("/mchchan/save", mchChan);
    }

    protected JSONObject postJson(String url, Object body) throws Exception {
        return call(post(url).contentType(MediaType.APPLICATION_JSON)
                .content(body instanceof String ? (String) body : JSON.toJSONString(body)));
    }

    protected JSONObject postParams(String url, String... keyValues) throws Exception {
        return call(withParams(post(url), keyValues));
    }

    protected JSONObject getParams(String url, String... keyValues) throws Exception {
        return call(withParams(get(url), keyValues));
    }

    protected static MockHttpServletRequestBuilder withParams(MockHttpServletRequestBuilder request, String... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            request.param(keyValues[i], keyValues[i + 1]);
        }
        return request;
    }

    /** A form post of the fields, as a channel posts its notification. */
    protected static MockHttpServletRequestBuilder formPost(String url, JSONObject fields) {
        MockHttpServletRequestBuilder request = post(url);
        fields.forEach((k, v) -> request.param(k, String.valueOf(v)));
        return request;
    }

    protected JSONObject call(MockHttpServletRequestBuilder request) throws Exception {
        return JSON.parseObject(content(request));
    }

    /** The answer's body as text. */
    protected String content(MockHttpServletRequestBuilder request) throws Exception {
        return mockMvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    /** The prefix and eight random digits: a merchant or account number of this run only. */
    protected static String randomNumber(String prefix) {
        return prefix + (10000000 + ThreadLocalRandom.current().nextInt(90000000));
    }

    /** Waits up to the seconds for the condition, looking every 100 ms; fails when it is not reached. */
    protected static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean(), "not reached in " + seconds + " s");
    }

    /** The first bill of the merchant's order number. */
    protected PayBill bill(String outTradeNo) {
        return payBillMapper.selectOne(new QueryWrapper<PayBill>().eq("out_trade_no", outTradeNo).orderByAsc("id").last("limit 1"));
    }

    /** The body of POST /trade/create-order: the application is its own merchant; service SVC, goods, paid as ordered. */
    protected static Map<String, Object> orderBody(String applyCode, String channel, String payType, String outTradeNo, String amount) {
        return new HashMap<>(Map.of("applyCode", applyCode, "mchCode", applyCode, "payChannel", channel, "payType", payType,
                "serviceCode", "SVC", "outTradeNo", outTradeNo, "totalAmount", amount, "actuallyAmount", amount,
                "productInfo", "goods"));
    }

    /** The payment records of a bill, as their results (RecordsEnum values), in the order written. */
    protected List<Integer> results(String dealTradeNo) {
        return paymentRecordsMapper.selectList(new QueryWrapper<PaymentRecords>().eq("out_trade_no", dealTradeNo).orderByAsc("id"))
                .stream().map(PaymentRecords::getResults).collect(Collectors.toList());
    }

    protected void awaitRecord(String dealTradeNo, int result) throws InterruptedException {
        waitFor(() -> results(dealTradeNo).contains(result), 10);
    }

    // ---------------------------------------------------------------- the gateway stand-in

    /** A key of stubs/gateway/test-keys.properties. */
    protected static String testKey(String name) {
        return TEST_KEYS.getProperty(name);
    }

    private static Properties loadTestKeys() {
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

    /** A call without a body to the gateway stand-in (gateway.url), e.g. to one of its test-only control paths. */
    protected HttpResponse<String> callGateway(String method, String path) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(gatewayUrl + path))
                .method(method, HttpRequest.BodyPublishers.noBody()).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    /** The stand-in's JSON answer to a call without a body. */
    protected JSONObject gatewayJson(String method, String path) throws Exception {
        return JSON.parseObject(callGateway(method, path).body());
    }

    /**
     * The WeChat Pay keys (mch_chan param) of the stand-in's test merchant under the merchant id, and a
     * client certificate made for the run (an empty PKCS12 store, the merchant id its password).
     */
    protected static Map<String, String> wechatTestKeys(String mchId) throws Exception {
        Path p12 = Path.of("target", "wx-" + mchId + ".p12").toAbsolutePath();
        if (!Files.exists(p12)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            Files.createDirectories(p12.getParent());
            try (OutputStream out = Files.newOutputStream(p12)) {
                store.store(out, mchId.toCharArray());
            }
        }
        return Map.of("appId", testKey("wechat.appId"), "mchAccount", mchId,
                "mchPublicKey", testKey("wechat.mchKey"), "keyPath", p12.toString());
    }

    /** The channel row the code reads for WECHAT (code WECHAT, status 1, first), made when missing. */
    protected Long wechatChanId() throws Exception {
        QueryWrapper<PayChan> query = new QueryWrapper<>(new PayChan());
        query.eq("code", "WECHAT").eq("status", 1).last("limit 1");
        if (payChanMapper.selectOne(query) == null) {
            postJson("/payChan/save", Map.of("name", "微信", "code", "WECHAT", "status", 1));
        }
        return payChanMapper.selectOne(query).getId();
    }

    /** A ZWBY application (it is its own merchant) with the WeChat test keys under the merchant id for each trade type. */
    protected JSONObject wechatMerchant(String mchId, String... types) throws Exception {
        JSONObject apply = newApply("ZWBY");
        for (String type : types) {
            saveWechatChannel(apply.getString("applyCode"), type, mchId);
        }
        return apply;
    }

    /** Saves the merchant's WECHAT channel of the trade type, with its merchant and channel ids, and the test keys under the merchant id. */
    protected void saveWechatChannel(String mchCode, String type, String mchId) throws Exception {
        Long payMchId = payMchMapper.selectOne(new QueryWrapper<PayMch>().eq("code", mchCode).eq("status", 1).last("limit 1")).getId();
        assertEquals("1", postJson("/mchchan/save", Map.of("mchId", payMchId, "mchName", "mch-" + mchCode, "mchCode", mchCode,
                "chanId", wechatChanId(), "chanCode", "WECHAT", "type", type, "wxPayParam", wechatTestKeys(mchId))).getString("code"));
    }

    /** POST /trade/create-order of a WeChat order; the payer's openid is made of the order number. */
    protected JSONObject createWechatOrder(String applyCode, String payType, String amount, String outTradeNo, String authCode,
            String notifyUrl) throws Exception {
        Map<String, Object> order = orderBody(applyCode, "WECHAT", payType, outTradeNo, amount);
        order.put("userSign", "openid-" + outTradeNo);
        order.put("authCode", authCode);
        order.put("payNotifyUrl", notifyUrl);
        return postJson("/trade/create-order", order);
    }

    /** A WeChat barcode payment the stand-in pays at once: its bill once the program has marked it paid with the answered trade number. */
    protected PayBill wechatBarcodePaid(String applyCode, String amount) throws Exception {
        String outTradeNo = "OUT" + unique();
        JSONObject answer = createWechatOrder(applyCode, "MICROPAY", amount, outTradeNo, WECHAT_PAYS_AT_ONCE, null);
        assertEquals("1", answer.getString("code"), answer.toString());
        waitFor(() -> bill(outTradeNo).getStatus() == 3, 30);
        PayBill bill = bill(outTradeNo);
        assertNotNull(bill.getTradeNo());
        assertEquals(JSON.parseObject(answer.getString("data")).getString("tradeNo"), bill.getTradeNo());
        return bill;
    }

    /** The stand-in's Alipay keys (GET /alipay/test/keys): alipayPublicKey, appPrivateKey, appPublicKey. */
    protected JSONObject alipayTestKeys() throws Exception {
        return gatewayJson("GET", "/alipay/test/keys");
    }

    /** Saves the merchant's ALIPAY channel of the trade type: the stand-in's app key under the app id, and its Alipay public key. */
    protected void saveAlipayChannel(String mchCode, String type, String appId) throws Exception {
        JSONObject keys = alipayTestKeys();
        saveMchChan(mchCode, "ALIPAY", type, Map.of("appId", appId, "appPrivateKey", keys.getString("appPrivateKey"),
                "mchPublicKey", keys.getString("alipayPublicKey")));
    }

    /** POST /trade/create-order of an Alipay order of 1.00 (the payer 2088000000000001). */
    protected JSONObject createAlipayOrder(String applyCode, String payType, String outTradeNo, String authCode) throws Exception {
        Map<String, Object> order = orderBody(applyCode, "ALIPAY", payType, outTradeNo, "1.00");
        order.put("userSign", "2088000000000001");
        order.put("pageUrl", "http://127.0.0.1:1/page");
        order.put("authCode", authCode);
        return postJson("/trade/create-order", order);
    }

    /**
     * An Alipay barcode bill the stand-in pays at once, marked paid by the program when Alipay's payment
     * notification (the one the stand-in signs) reaches /notify/alipaynotify.
     */
    protected PayBill alipayPaidBill(String applyCode) throws Exception {
        String outTradeNo = "OUT" + unique();
        assertEquals("1", createAlipayOrder(applyCode, "F2FPAY", outTradeNo, ALIPAY_PAYS_AT_ONCE).getString("code"));
        JSONObject notification = gatewayJson("POST", "/alipay/test/pay?notify_url=http://127.0.0.1:1/none&out_trade_no="
                + bill(outTradeNo).getDealTradeNo()).getJSONObject("notification");
        mockMvc.perform(formPost("/notify/alipaynotify", notification));
        PayBill bill = bill(outTradeNo);
        assertEquals(3, bill.getStatus());
        return bill;
    }

    /**
     * A WeChat Pay v3 API key and certificate for the merchant id, made with keytool and written as PEM
     * files under target/wxpay-v3-merchants/: privateKeyPath, privateCertPath and the certificate's serialNo.
     */
    protected static Map<String, String> v3MerchantCertificate(String mchId) throws Exception {
        Path dir = Files.createDirectories(Path.of("target", "wxpay-v3-merchants", mchId)).toAbsolutePath();
        Path p12 = dir.resolve("apiclient.p12");
        Files.deleteIfExists(p12);
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "apiclient", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                "-dname", "CN=" + mchId + ", O=test merchant", "-storetype", "PKCS12", "-keystore", p12.toString(),
                "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, keytool.waitFor(), output);
        KeyStore store = KeyStore.getInstance(p12.toFile(), "changeit".toCharArray());
        X509Certificate cert = (X509Certificate) store.getCertificate("apiclient");
        Base64.Encoder pem = Base64.getMimeEncoder(64, new byte[] {'\n'});
        Path key = Files.writeString(dir.resolve("apiclient_key.pem"), "-----BEGIN PRIVATE KEY-----\n"
                + pem.encodeToString(store.getKey("apiclient", "changeit".toCharArray()).getEncoded())
                + "\n-----END PRIVATE KEY-----\n");
        Path certificate = Files.writeString(dir.resolve("apiclient_cert.pem"), "-----BEGIN CERTIFICATE-----\n"
                + pem.encodeToString(cert.getEncoded()) + "\n-----END CERTIFICATE-----\n");
        return Map.of("privateKeyPath", key.toString(), "privateCertPath", certificate.toString(),
                "serialNo", cert.getSerialNumber().toString(16).toUpperCase());
    }

    // ---------------------------------------------------------------- the program's calls out

    /** The order's timeout message, as the delay queue hands it on after its 30 minutes, taken by the program's consumer, which acks it. */
    protected void orderOverTime(String redisKey, String outTradeNo, String tradeChannel) throws Exception {
        OrderRabbitInfo info = new OrderRabbitInfo();
        info.setRedisKey(redisKey);
        info.setOutTradeNo(outTradeNo);
        info.setTradeChannl(tradeChannel);
        Channel channel = Mockito.mock(Channel.class);
        MessageProperties properties = new MessageProperties();
        properties.setDeliveryTag(7L);
        rabbitConsumer.listenOrderOverTime(info, channel, new Message(new byte[0], properties));
        Mockito.verify(channel).basicAck(7L, false);
    }

    /**
     * A queue of this test on the polling binding (SYNCHRO_NOTIFY): it sees what is queued for polling
     * while the program's own consumer takes its copy. Deleted on close.
     */
    protected PollingQueueSpy spyOnPollingQueue() {
        return new PollingQueueSpy();
    }

    protected final class PollingQueueSpy implements AutoCloseable {

        private final Queue queue = new Queue("polling-spy-" + unique(), false, false, true);

        PollingQueueSpy() {
            amqpAdmin.declareQueue(queue);
            amqpAdmin.declareBinding(new Binding(queue.getName(), Binding.DestinationType.QUEUE,
                    RabbitMqConfig.SYNCHRO_NOTIFY_EXCHANGE_ORDER, RabbitMqConfig.SYNCHRO_NOTIFY_KEY, null));
        }

        Message receive(long millis) {
            return amqpTemplate.receive(queue.getName(), millis);
        }

        Object receiveAndConvert(long millis) {
            return amqpTemplate.receiveAndConvert(queue.getName(), millis);
        }

        @Override
        public void close() {
            amqpAdmin.deleteQueue(queue.getName());
        }
    }

    /**
     * A merchant's notify URL on this machine: keeps each body posted to it and answers
     * {"code":"1","msg":"ok","data":"FAIL"} to the first failFirst ones, "SUCCESS" after.
     */
    protected static final class Receiver implements AutoCloseable {

        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        private final AtomicInteger failures;
        private final HttpServer server;

        Receiver(int failFirst) throws IOException {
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
                received.add(body);
            });
            server.start();
        }

        String url() {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/notify";
        }

        /** The next body posted, waited for up to the seconds. */
        String next(int seconds) throws InterruptedException {
            String body = received.poll(seconds, TimeUnit.SECONDS);
            assertNotNull(body, "nothing reached " + url() + " in " + seconds + " s");
            return body;
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }
}
