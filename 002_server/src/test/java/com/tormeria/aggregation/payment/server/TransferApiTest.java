package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.server.mapper.MchChanMapper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;

import java.io.OutputStream;
import java.io.Reader;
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

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * Payouts (/transfer/**, J40 and J41): McInterceptor resolves the merchant's enabled TRANSFER
 * channel, TransferServiceImpl hands the request to the channel: Alipay in certificate mode (the
 * certificates the gateway stand-in made, uploaded through /mchchan/crt_upload) and WeChat Pay
 * (EntPay v2, and v3 batch transfers with the keys of the merchant's BATCH_TRANSFER channel).
 */
class TransferApiTest extends ApiTestBase {

    private static final Properties KEYS = testKeys();

    @Value("${gateway.url}")
    private String gatewayUrl;

    @Autowired
    private MchChanMapper mchChanMapper;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void alipayTransferIsQueriedBack() throws Exception {
        JSONObject certs = gateway("/alipay/test/certs");
        String mchCode = "TRF" + unique();
        Map<String, Object> param = new HashMap<>();
        // a new app id per run: AlipayTransferApiImpl keeps the certificate files of an app id once written
        param.put("appId", "2021" + unique());
        param.put("appPrivateKey", certs.getString("appPrivateKey"));
        param.put("certPath", upload("appCertPublicKey.crt", certs.getString("appCertPublicKey")));
        param.put("alipayPublicCertPath", upload("alipayCertPublicKey_RSA2.crt", certs.getString("alipayCertPublicKey")));
        param.put("rootCertPath", upload("alipayRootCert.crt", certs.getString("alipayRootCert")));
        saveMchChan(mchCode, "ALIPAY", "TRANSFER", param);

        String outBizNo = "AT" + unique();
        JSONObject paid = postJson("/transfer/entPay", Map.of("mchCode", mchCode, "chanCode", "ALIPAY",
                "toUserId", "payee@example.com", "name", "张三", "amount", 150, "outBizNo", outBizNo, "remark", "payout"));
        assertEquals("1", paid.getString("code"), paid.toJSONString());
        assertEquals("SUCCESS", paid.getJSONObject("data").getString("paymentStatus"));
        String orderId = paid.getJSONObject("data").getString("paymentNo");
        assertNotNull(orderId);

        JSONObject queried = postJson("/transfer/transferBillQuery",
                Map.of("mchCode", mchCode, "chanCode", "ALIPAY", "outBizNo", outBizNo)).getJSONObject("data");
        assertEquals(orderId, queried.getString("paymentNo"));
        assertEquals("150", queried.getString("paymentAmount"));
        assertEquals("SUCCESS", queried.getString("status"));
    }

    @Test
    void wechatEntPayIsQueriedBack() throws Exception {
        String mchCode = "TRF" + unique();
        saveMchChan(mchCode, "WECHAT", "TRANSFER", wxParam(KEYS.getProperty("wechat.mchId")));

        String outBizNo = "WT" + unique();
        String openid = "o" + unique();
        JSONObject paid = postJson("/transfer/entPay", Map.of("mchCode", mchCode, "chanCode", "WECHAT",
                "toUserId", openid, "amount", 100, "outBizNo", outBizNo, "remark", "payout"));
        assertEquals("1", paid.getString("code"), paid.toJSONString());
        assertEquals(outBizNo, paid.getJSONObject("data").getString("outBizNo"));
        String paymentNo = paid.getJSONObject("data").getString("paymentNo");
        assertNotNull(paymentNo);

        JSONObject queried = postJson("/transfer/transferBillQuery",
                Map.of("mchCode", mchCode, "chanCode", "WECHAT", "outBizNo", outBizNo)).getJSONObject("data");
        assertEquals(paymentNo, queried.getString("paymentNo"));
        assertEquals(openid, queried.getString("toUserId"));
        assertEquals("100", queried.getString("paymentAmount"));
        assertEquals("SUCCESS", queried.getString("status"));
    }

    @Test
    void wechatBatchOfTwoIsQueried() throws Exception {
        String mchCode = "TRF" + unique();
        saveMchChan(mchCode, "WECHAT", "TRANSFER", wxParam(KEYS.getProperty("wechat.mchId")));
        // the v3 keys: nothing in the program writes a BATCH_TRANSFER row (its param is a WxPayV3, not
        // the WxPayParam /mchchan/save takes), so the row is inserted here
        MchChan batchChannel = new MchChan();
        batchChannel.setMchCode(mchCode);
        batchChannel.setChanCode("WECHAT");
        batchChannel.setType("BATCH_TRANSFER");
        batchChannel.setStatus(1);
        batchChannel.setParam(JSON.toJSONString(v3Keys()));
        mchChanMapper.insert(batchChannel);

        String outBatchNo = "B" + unique();
        List<Map<String, Object>> details = List.of(
                Map.of("outDetailNo", outBatchNo + "D1", "transferAmount", 100, "transferRemark", "bonus", "openid", "o" + unique()),
                Map.of("outDetailNo", outBatchNo + "D2", "transferAmount", 250, "transferRemark", "bonus", "openid", "o" + unique()));
        JSONObject sent = postJson("/transfer/batchesTransfer", Map.of("mchCode", mchCode, "chanCode", "WECHAT",
                "outBatchNo", outBatchNo, "batchName", "payouts", "batchRemark", "payouts", "totalAmount", 350,
                "totalNum", 2, "transferDetailList", details));
        assertEquals("1", sent.getString("code"), sent.toJSONString());
        String batchId = sent.getJSONObject("data").getString("batchId");
        assertNotNull(batchId);
        assertEquals(List.of(batchId, batchId), jdbcTemplate.queryForList(
                "select batch_id from transfer_record where out_batch_no = ? order by id", String.class, outBatchNo));

        JSONObject batch = postJson("/transfer/batchesDetail", Map.of("mchCode", mchCode, "chanCode", "WECHAT",
                "outBatchNo", outBatchNo, "needQueryDetail", true, "detailStatus", "ALL")).getJSONObject("data");
        assertEquals(batchId, batch.getString("batchId"));
        assertEquals("FINISHED", batch.getString("batchStatus"));
        assertEquals(350, batch.getIntValue("successAmount"));
        assertEquals(2, batch.getJSONArray("transferDetailList").size());

        JSONObject detail = postJson("/transfer/detail", Map.of("mchCode", mchCode, "chanCode", "WECHAT",
                "outBatchNo", outBatchNo, "outDetailNo", outBatchNo + "D2")).getJSONObject("data");
        assertEquals(250, detail.getIntValue("transferAmount"));
        assertEquals("SUCCESS", detail.getString("detailStatus"));
    }

    @Test
    void requestWithoutEnabledTransferChannelIsRefused() throws Exception {
        // the merchant has a WECHAT channel, but none of type TRANSFER
        String mchCode = "TRF" + unique();
        saveMchChan(mchCode, "WECHAT", "JSAPI", wxParam(KEYS.getProperty("wechat.mchId")));
        Exception refused = assertThrows(Exception.class, () -> postJson("/transfer/entPay", Map.of("mchCode", mchCode,
                "chanCode", "WECHAT", "toUserId", "o1", "amount", 100, "outBizNo", "WT" + unique())));
        Throwable cause = refused;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        assertEquals("商户不存在", cause.getMessage());
        // without mchCode the interceptor stops the request silently: no answer body
        String body = mockMvc.perform(post("/transfer/entPay").contentType("application/json")
                .content("{\"chanCode\":\"WECHAT\"}")).andReturn().getResponse().getContentAsString();
        assertTrue(body.isEmpty());
    }

    /** The certificate uploaded through /mchchan/crt_upload: its CrtUploadResp {name, content}. */
    private JSONObject upload(String name, String pem) throws Exception {
        JSONObject answer = call(multipart("/mchchan/crt_upload").file(
                new MockMultipartFile("file", name, "application/x-x509-ca-cert", pem.getBytes(StandardCharsets.UTF_8))));
        assertEquals("1", answer.getString("code"));
        return answer.getJSONObject("data");
    }

    /** The WeChat keys of the stand-in's test merchant, and a client certificate made for this run. */
    private static Map<String, String> wxParam(String mchId) throws Exception {
        Path p12 = Path.of("target", "wx-" + mchId + ".p12").toAbsolutePath();
        if (!Files.exists(p12)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            Files.createDirectories(p12.getParent());
            try (OutputStream out = Files.newOutputStream(p12)) {
                store.store(out, mchId.toCharArray());
            }
        }
        return Map.of("appId", KEYS.getProperty("wechat.appId"), "mchAccount", mchId,
                "mchPublicKey", KEYS.getProperty("wechat.mchKey"), "keyPath", p12.toString());
    }

    /**
     * A v3 merchant of this run (WxPayV3): its API key and certificate made with keytool, written as
     * PEM files, and the stand-in's APIv3 key.
     */
    private static Map<String, String> v3Keys() throws Exception {
        String mchId = "16" + unique().replaceAll("[^0-9]", "1").substring(0, 8);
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
        return Map.of("merchantId", mchId, "privateKeyPath", key.toString(), "privateCertPath", certificate.toString(),
                "serialNo", cert.getSerialNumber().toString(16).toUpperCase(), "apiV3Key", KEYS.getProperty("wechat.apiV3Key"),
                "appid", KEYS.getProperty("wechat.appId"));
    }

    private JSONObject gateway(String path) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(gatewayUrl + path)).GET().build();
        return JSON.parseObject(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
    }

    private static Properties testKeys() {
        Path file = Path.of("stubs/gateway/test-keys.properties");
        if (!Files.exists(file)) {
            file = Path.of("../stubs/gateway/test-keys.properties");
        }
        Properties keys = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            keys.load(reader);
        } catch (Exception e) {
            throw new IllegalStateException("stubs/gateway/test-keys.properties: " + e.getMessage(), e);
        }
        return keys;
    }
}
