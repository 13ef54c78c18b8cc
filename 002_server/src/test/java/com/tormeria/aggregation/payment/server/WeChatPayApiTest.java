package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.aggregation.payment.common.model.OfflinePayConfig;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.PayChan;
import com.tormeria.aggregation.payment.common.model.PayMch;
import com.tormeria.aggregation.payment.common.model.PaymentRecords;
import com.tormeria.aggregation.payment.server.mapper.OfflinePayConfigMapper;
import com.tormeria.aggregation.payment.server.mapper.PayBillMapper;
import com.tormeria.aggregation.payment.server.mapper.PayChanMapper;
import com.tormeria.aggregation.payment.server.mapper.PayMchMapper;
import com.tormeria.aggregation.payment.server.mapper.PaymentRecordsMapper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

import java.io.OutputStream;
import java.io.Reader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ThreadLocalRandom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J13, J14, J15, J17 for the WeChat channel, against the gateway stand-in's WeChat Pay v2 part
 * (stubs/gateway/WxPayV2.java), for a merchant set up with the stand-in's test key.
 */
class WeChatPayApiTest extends ApiTestBase {

    private static final Properties KEYS = testKeys();

    @Autowired
    private PayBillMapper payBillMapper;
    @Autowired
    private PaymentRecordsMapper paymentRecordsMapper;
    @Autowired
    private PayMchMapper payMchMapper;
    @Autowired
    private PayChanMapper payChanMapper;
    @Autowired
    private OfflinePayConfigMapper offlinePayConfigMapper;
    @Value("${gateway.url}")
    private String gatewayUrl;

    @Test
    void createOrderForEachTradeType() throws Exception {
        String mchId = newMchId();
        String applyCode = wechatMerchant(mchId, mchId);
        Map<String, String> expected = Map.of("JSAPI", "packageValue", "JSGZHAPI", "packageValue",
                "APP", "prepayId", "NATIVE", "codeUrl", "MWEB", "mwebUrl");
        for (Map.Entry<String, String> type : expected.entrySet()) {
            JSONObject answer = create(applyCode, type.getKey(), "0.10", "OUT" + unique(), null);
            assertEquals("1", answer.getString("code"), type.getKey() + ": " + answer);
            JSONObject data = JSON.parseObject(answer.getString("data"));
            assertNotNull(data.getString(type.getValue()), type.getKey() + ": " + data);
            PayBill bill = bill(data.getString("outTradeNo"));
            assertEquals(1, bill.getStatus());
            assertEquals(data.getString("dealTradeNo"), bill.getDealTradeNo());
            assertEquals(1, records(bill.getDealTradeNo()).size());
        }

        PayBill paid = micropay(applyCode, "0.10", "134567890123456789");
        assertNotNull(paid.getTradeNo());

        // A payer who must still enter a password: answered "2" (paying), handed to the polling queue.
        JSONObject paying = create(applyCode, "MICROPAY", "0.10", "OUT" + unique(), "180012345678901234");
        assertEquals("2", paying.getString("code"), paying.toString());
    }

    @Test
    void queryCloseAndOfflineQuery() throws Exception {
        String mchId = newMchId();
        String applyCode = wechatMerchant(mchId, mchId);
        String outTradeNo = "OUT" + unique();
        create(applyCode, "JSAPI", "0.10", outTradeNo, null);

        JSONObject query = postJson("/trade/query-order", Map.of("outTradeNo", outTradeNo)).getJSONObject("data");
        assertEquals("NOTPAY", query.getString("tradeState"), query.toString());
        JSONObject close = postJson("/trade/close-order", Map.of("outTradeNo", outTradeNo)).getJSONObject("data");
        assertEquals("SUCCESS", close.getString("resultCode"), close.toString());
        query = postJson("/trade/query-order", Map.of("outTradeNo", outTradeNo)).getJSONObject("data");
        assertEquals("CLOSED", query.getString("tradeState"));

        // The offline query reads the merchant's keys from offline_pay_config, which nothing in
        // the program writes.
        PayBill paid = micropay(applyCode, "0.10", "134567890123456789");
        OfflinePayConfig config = new OfflinePayConfig();
        config.setCode(applyCode);
        config.setChanId(wechatChanId());
        config.setServiceCode("SVC");
        config.setParam(JSON.toJSONString(wxParam(mchId)));
        offlinePayConfigMapper.insert(config);
        JSONObject offline = postJson("/trade/offline_order_query", Map.of("mchCode", applyCode, "chanCode", "WECHAT",
                "serviceCode", "SVC", "tradeNo", paid.getTradeNo())).getJSONObject("data");
        assertEquals("SUCCESS", offline.getString("tradeState"), offline.toString());
        assertEquals(paid.getDealTradeNo(), offline.getString("outTradeNo"));
    }

    @Test
    void refundBusinessRefundAndRefundQuery() throws Exception {
        String mchId = newMchId();
        String applyCode = wechatMerchant(mchId, mchId);
        PayBill paid = micropay(applyCode, "0.10", "134567890123456789");
        Map<String, Object> refund = new HashMap<>(Map.of("applyCode", applyCode, "mchCode", applyCode,
                "payChannel", "WECHAT", "outTradeNo", paid.getOutTradeNo(), "dealTradeNo", paid.getDealTradeNo(),
                "totalAmount", "0.10", "refundAmount", "0.20", "refundNotifyUrl", "http://127.0.0.1:1/refund"));

        // More than the bill: WeChat Pay refuses it, the code answers the refusal and keeps the bill.
        JSONObject tooMuch = postJson("/trade/refund", refund);
        assertEquals("0", tooMuch.getString("code"), tooMuch.toString());
        assertEquals(3, bill(paid.getOutTradeNo()).getStatus());

        refund.put("refundAmount", "0.04");
        JSONObject refunded = postJson("/trade/refund", refund);
        assertEquals("1", refunded.getString("code"), refunded.toString());
        PayBill refunding = bill(paid.getOutTradeNo());
        assertEquals(5, refunding.getStatus());
        assertNotNull(refunding.getOutRefundNo());
        assertTrue(records(paid.getDealTradeNo()).stream().anyMatch(r -> refunding.getOutRefundNo().equals(r.getOutRefundNo())));

        JSONObject refundQuery = postJson("/trade/query-refund-order", Map.of("outTradeNo", paid.getOutTradeNo())).getJSONObject("data");
        assertEquals("SUCCESS", refundQuery.getString("subCode"), refundQuery.toString());
        assertEquals(4, refundQuery.getIntValue("refundAmount"));

        JSONObject business = getParams("/trade/business_refund", "outTradeNo", paid.getOutTradeNo(),
                "refundNotifyUrl", "http://127.0.0.1:1/refund", "refundAmount", "0.06");
        assertEquals("1", business.getString("code"), business.toString());
        // A second refund of the bill is kept as a bill row of its own.
        assertEquals(2, payBillMapper.selectCount(new QueryWrapper<PayBill>().eq("out_trade_no", paid.getOutTradeNo())));
    }

    @Test
    void statementOfEachMerchantIdMerged() throws Exception {
        String mchIdA = newMchId();
        String mchIdB = newMchId();
        String applyCode = wechatMerchant(mchIdA, mchIdB);
        micropay(applyCode, "0.10", "134567890123456789");
        String appOrder = JSON.parseObject(create(applyCode, "APP", "0.20", "OUT" + unique(), null).getString("data"))
                .getString("dealTradeNo");
        // The payer pays the APP order in WeChat (the stand-in's test path; its notification is not this test's).
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(gatewayUrl + "/wxpay/test/pay?out_trade_no=" + appOrder))
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());

        JSONObject answer = postJson("/trade/download", Map.of("mchCode", applyCode, "payChannel", "WECHAT",
                "billDate", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)));
        assertEquals("1", answer.getString("code"), answer.toString());
        JSONObject statement = answer.getJSONObject("data");
        assertEquals("2", statement.getString("totalRecord"));
        JSONArray rows = statement.getJSONArray("billInfoList");
        assertEquals(2, rows.size());
        assertTrue(rows.stream().map(r -> ((JSONObject) r).getString("mchId")).allMatch(m -> m.equals(mchIdA) || m.equals(mchIdB)));
        assertNotEquals(((JSONObject) rows.get(0)).getString("mchId"), ((JSONObject) rows.get(1)).getString("mchId"));
    }

    @Test
    void createRules() throws Exception {
        String mchId = newMchId();
        String applyCode = wechatMerchant(mchId, mchId);

        JSONObject unknown = create("NOAPP" + unique(), "JSAPI", "0.10", "OUT" + unique(), null);
        assertEquals("0", unknown.getString("code"));

        // The same outTradeNo, channel and type again: the waiting bill and its deal number are reused.
        String outTradeNo = "OUT" + unique();
        String first = JSON.parseObject(create(applyCode, "JSAPI", "0.10", outTradeNo, null).getString("data")).getString("dealTradeNo");
        JSONObject again = create(applyCode, "JSAPI", "0.10", outTradeNo, null);
        assertEquals("1", again.getString("code"), again.toString());
        assertEquals(first, JSON.parseObject(again.getString("data")).getString("dealTradeNo"));
        assertEquals(1, payBillMapper.selectCount(new QueryWrapper<PayBill>().eq("out_trade_no", outTradeNo)));

        // The same outTradeNo with another amount is refused.
        assertEquals("0", create(applyCode, "JSAPI", "0.20", outTradeNo, null).getString("code"));
    }

    // ---------------------------------------------------------------- fixtures

    /** A ZWBY application (it is its own merchant) with WeChat keys for each trade type; APP under the second merchant id. */
    private String wechatMerchant(String mchId, String appMchId) throws Exception {
        String applyCode = newApply("ZWBY").getString("applyCode");
        Long payMchId = payMchMapper.selectOne(new QueryWrapper<PayMch>().eq("code", applyCode).last("limit 1")).getId();
        Long chanId = wechatChanId();
        for (String type : List.of("JSAPI", "JSGZHAPI", "APP", "MWEB", "MICROPAY")) {
            Map<String, Object> mchChan = Map.of("mchId", payMchId, "mchName", "mch-" + applyCode, "mchCode", applyCode,
                    "chanId", chanId, "chanCode", "WECHAT", "type", type,
                    "wxPayParam", wxParam("APP".equals(type) ? appMchId : mchId));
            assertEquals("1", postJson("/mchchan/save", mchChan).getString("code"));
        }
        return applyCode;
    }

    /** The WeChat keys of the stand-in's test merchant, and a client certificate made for this run. */
    private Map<String, String> wxParam(String mchId) throws Exception {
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

    /** The channel row the code reads for WECHAT (code WECHAT, status 1, first), made when missing. */
    private Long wechatChanId() throws Exception {
        QueryWrapper<PayChan> query = new QueryWrapper<>(new PayChan());
        query.eq("code", "WECHAT").eq("status", 1).last("limit 1");
        if (payChanMapper.selectOne(query) == null) {
            postJson("/payChan/save", Map.of("name", "微信", "code", "WECHAT", "status", 1));
        }
        return payChanMapper.selectOne(query).getId();
    }

    private JSONObject create(String applyCode, String payType, String amount, String outTradeNo, String authCode) throws Exception {
        Map<String, Object> order = new HashMap<>(Map.of("applyCode", applyCode, "mchCode", applyCode,
                "payChannel", "WECHAT", "payType", payType, "serviceCode", "SVC", "outTradeNo", outTradeNo,
                "totalAmount", amount, "actuallyAmount", amount, "productInfo", "goods",
                "payNotifyUrl", "http://127.0.0.1:1/pay"));
        order.put("userSign", "openid-" + outTradeNo);
        if (authCode != null) {
            order.put("authCode", authCode);
        }
        return postJson("/trade/create-order", order);
    }

    /** A barcode payment the stand-in pays at once; returns its bill once the code has marked it paid. */
    private PayBill micropay(String applyCode, String amount, String authCode) throws Exception {
        String outTradeNo = "OUT" + unique();
        JSONObject answer = create(applyCode, "MICROPAY", amount, outTradeNo, authCode);
        assertEquals("1", answer.getString("code"), answer.toString());
        for (int i = 0; i < 50 && bill(outTradeNo).getStatus() != 3; i++) {
            Thread.sleep(100);
        }
        PayBill bill = bill(outTradeNo);
        assertEquals(3, bill.getStatus());
        assertEquals(JSON.parseObject(answer.getString("data")).getString("tradeNo"), bill.getTradeNo());
        return bill;
    }

    private PayBill bill(String outTradeNo) {
        return payBillMapper.selectOne(new QueryWrapper<PayBill>().eq("out_trade_no", outTradeNo).orderByAsc("id").last("limit 1"));
    }

    private List<PaymentRecords> records(String dealTradeNo) {
        return paymentRecordsMapper.selectList(new QueryWrapper<PaymentRecords>().eq("out_trade_no", dealTradeNo));
    }

    /** A merchant id of this run only, so the stand-in's statement of it holds this run's payments only. */
    private static String newMchId() {
        return "16" + (10000000 + ThreadLocalRandom.current().nextInt(90000000));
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
