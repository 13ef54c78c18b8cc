package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.server.mapper.MchChanMapper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    /**
     * Used only to insert the BATCH_TRANSFER row that saveMchChan cannot write.
     */
    @Autowired
    private MchChanMapper mchChanMapper;
    /**
     * Reads transfer_record directly, since no endpoint here returns the stored batch id per
     * detail row.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void alipayTransferIsQueriedBack() throws Exception {
        // The answer holds an app private key and three PEM certificates. Each certificate is
        // uploaded below to obtain what the channel param stores.
        JSONObject certs = gatewayJson("GET", "/alipay/test/certs");
        String mchCode = "TRF" + unique();
        Map<String, Object> param = new HashMap<>();
        // a new app id per run: AlipayTransferApiImpl keeps the certificate files of an app id once written
        param.put("appId", "2021" + unique());
        param.put("appPrivateKey", certs.getString("appPrivateKey"));
        // Each path value is the whole {name, content} object that upload returns for that
        // certificate.
        param.put("certPath", upload("appCertPublicKey.crt", certs.getString("appCertPublicKey")));
        param.put("alipayPublicCertPath", upload("alipayCertPublicKey_RSA2.crt", certs.getString("alipayCertPublicKey")));
        param.put("rootCertPath", upload("alipayRootCert.crt", certs.getString("alipayRootCert")));
        saveMchChan(mchCode, "ALIPAY", "TRANSFER", param);

        String outBizNo = "AT" + unique();
        // The amount is 150 here and comes back as the string "150" from the query, so no unit
        // conversion is expected between pay and query.
        JSONObject paid = postJson("/transfer/entPay", Map.of("mchCode", mchCode, "chanCode", "ALIPAY",
                "toUserId", "payee@example.com", "name", "张三", "amount", 150, "outBizNo", outBizNo, "remark", "payout"));
        assertEquals("1", paid.getString("code"), paid.toJSONString());
        assertEquals("SUCCESS", paid.getJSONObject("data").getString("paymentStatus"));
        // paymentNo is the channel's order id. The query below looks it up by outBizNo alone, so a
        // match proves the lookup by the merchant's own number.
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
        // Same channel type as the Alipay test, but the param is the WeChat key set built from the
        // configured merchant id.
        saveMchChan(mchCode, "WECHAT", "TRANSFER", wechatTestKeys(testKey("wechat.mchId")));

        String outBizNo = "WT" + unique();
        // The payee is an openid made unique per run, and the query must echo it back as toUserId.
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
        // A TRANSFER channel is still saved, since a merchant without one is refused, as
        // requestWithoutEnabledTransferChannelIsRefused shows.
        saveMchChan(mchCode, "WECHAT", "TRANSFER", wechatTestKeys(testKey("wechat.mchId")));
        // the v3 keys: nothing in the program writes a BATCH_TRANSFER row (its param is a WxPayV3, not
        // the WxPayParam /mchchan/save takes), so the row is inserted here
        MchChan batchChannel = new MchChan();
        batchChannel.setMchCode(mchCode);
        batchChannel.setChanCode("WECHAT");
        batchChannel.setType("BATCH_TRANSFER");
        // Status 1 makes the row count as an enabled channel.
        batchChannel.setStatus(1);
        // The param column holds the v3 key map as JSON text.
        batchChannel.setParam(JSON.toJSONString(v3Keys()));
        mchChanMapper.insert(batchChannel);

        String outBatchNo = "B" + unique();
        // Two details of 100 and 250, so totalAmount 350 and totalNum 2 below must equal their sum
        // and count.
        List<Map<String, Object>> details = List.of(
                Map.of("outDetailNo", outBatchNo + "D1", "transferAmount", 100, "transferRemark", "bonus", "openid", "o" + unique()),
                Map.of("outDetailNo", outBatchNo + "D2", "transferAmount", 250, "transferRemark", "bonus", "openid", "o" + unique()));
        JSONObject sent = postJson("/transfer/batchesTransfer", Map.of("mchCode", mchCode, "chanCode", "WECHAT",
                "outBatchNo", outBatchNo, "batchName", "payouts", "batchRemark", "payouts", "totalAmount", 350,
                "totalNum", 2, "transferDetailList", details));
        assertEquals("1", sent.getString("code"), sent.toJSONString());
        String batchId = sent.getJSONObject("data").getString("batchId");
        assertNotNull(batchId);
        assertEquals(outBatchNo, sent.getJSONObject("data").getString("outBatchId"));
        // One transfer_record row is written per detail, and both must carry the batch id the
        // channel returned.
        assertEquals(List.of(batchId, batchId), jdbcTemplate.queryForList(
                "select batch_id from transfer_record where out_batch_no = ? order by id", String.class, outBatchNo));

        // needQueryDetail true with detailStatus ALL makes the answer include every detail, hence
        // the size check of 2.
        JSONObject batch = postJson("/transfer/batchesDetail", Map.of("mchCode", mchCode, "chanCode", "WECHAT",
                "outBatchNo", outBatchNo, "needQueryDetail", true, "detailStatus", "ALL")).getJSONObject("data");
        assertEquals(batchId, batch.getString("batchId"));
        assertEquals("FINISHED", batch.getString("batchStatus"));
        // successAmount 350 means both details, 100 + 250, were paid.
        assertEquals(350, batch.getIntValue("successAmount"));
        assertEquals(2, batch.getJSONArray("transferDetailList").size());

        // The detail is found by outBatchNo plus outDetailNo; D2 must give the second detail's
        // 250.
        JSONObject detail = postJson("/transfer/detail", Map.of("mchCode", mchCode, "chanCode", "WECHAT",
                "outBatchNo", outBatchNo, "outDetailNo", outBatchNo + "D2")).getJSONObject("data");
        assertEquals(250, detail.getIntValue("transferAmount"));
        assertEquals("SUCCESS", detail.getString("detailStatus"));
    }

    @Test
    void requestWithoutEnabledTransferChannelIsRefused() throws Exception {
        // the merchant has a WECHAT channel, but none of type TRANSFER
        String mchCode = "TRF" + unique();
        saveMchChan(mchCode, "WECHAT", "JSAPI", wechatTestKeys(testKey("wechat.mchId")));
        // The refusal surfaces as an exception rather than an error body, wrapped one or more
        // times.
        Exception refused = assertThrows(Exception.class, () -> postJson("/transfer/entPay", Map.of("mchCode", mchCode,
                "chanCode", "WECHAT", "toUserId", "o1", "amount", 100, "outBizNo", "WT" + unique())));
        Throwable cause = refused;
        // Walks the cause chain to its root, which carries the interceptor's message.
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        assertEquals("商户不存在", cause.getMessage());
        // without mchCode the interceptor stops the request silently: no answer body
        assertTrue(content(post("/transfer/entPay").contentType("application/json").content("{\"chanCode\":\"WECHAT\"}")).isEmpty());
    }

    /** The certificate uploaded through /mchchan/crt_upload: its CrtUploadResp {name, content}. */
    private JSONObject upload(String name, String pem) throws Exception {
        // The multipart field must be named "file"; the PEM text is sent as UTF-8 bytes under the
        // certificate's file name.
        JSONObject answer = call(multipart("/mchchan/crt_upload").file(
                new MockMultipartFile("file", name, "application/x-x509-ca-cert", pem.getBytes(StandardCharsets.UTF_8))));
        // Any code other than "1" fails the calling test before the channel is saved.
        assertEquals("1", answer.getString("code"));
        return answer.getJSONObject("data");
    }

    /** A v3 merchant of this run (WxPayV3): its API key and certificate, and the stand-in's APIv3 key. */
    private static Map<String, String> v3Keys() throws Exception {
        // A fresh 16-prefixed merchant id per call, so each batch test has its own v3 merchant.
        String mchId = randomNumber("16");
        // Copied into a HashMap so the three further keys can be added, whatever kind of map
        // v3MerchantCertificate returns.
        Map<String, String> keys = new HashMap<>(v3MerchantCertificate(mchId));
        // The keys merchantId, apiV3Key and appid are added beside the certificate entries, all in
        // the one map stored as the channel param.
        keys.putAll(Map.of("merchantId", mchId, "apiV3Key", testKey("wechat.apiV3Key"), "appid", testKey("wechat.appId")));
        return keys;
    }
}
