package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.server.mapper.MchChanMapper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/**
 * J13, J14, J15 for the Alipay channel and J21 (Alipay app authorization), against the gateway
 * stand-in's Alipay part (stubs/gateway/AlipayGateway.java), for merchants that carry its keys.
 */
class AlipayApiTest extends ApiTestBase {

    private static final List<String> TYPES = List.of("JSAPI", "APP", "PAGE", "F2FPRECREATE", "F2FPAY", "WAP");
    /** A barcode ending in 0000 waits for the payer's password. */
    private static final String WAITS_FOR_PASSWORD = "284567890123450000";

    @Autowired
    private MchChanMapper mchChanMapper;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void createOrderForEachTradeType() throws Exception {
        String applyCode = alipayMerchant(alipayTestKeys().getString("alipayPublicKey"));
        Map<String, String> expected = Map.of("JSAPI", "alipay_trade_create_response", "APP", "method=alipay.trade.app.pay",
                "PAGE", "alipay.trade.page.pay", "F2FPRECREATE", gatewayUrl, "F2FPAY", "tradeNo", "WAP", "alipay.trade.wap.pay");
        for (String type : TYPES) {
            String outTradeNo = "OUT" + unique();
            JSONObject answer = createAlipayOrder(applyCode, type, outTradeNo, ALIPAY_PAYS_AT_ONCE);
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
        String applyCode = alipayMerchant(alipayTestKeys().getString("alipayPublicKey"));
        try (PollingQueueSpy queued = spyOnPollingQueue()) {
            String outTradeNo = "OUT" + unique();
            JSONObject answer = createAlipayOrder(applyCode, "F2FPAY", outTradeNo, WAITS_FOR_PASSWORD);
            assertEquals("2", answer.getString("code"), answer.toString());
            Object message = queued.receiveAndConvert(5000);
            assertNotNull(message);
            JSONObject polling = JSON.parseObject((String) message);
            assertEquals(outTradeNo, polling.getString("outTradeNo"));
            assertEquals("ALIPAY", polling.getString("tradeChannl"));
        }
    }

    /**
     * The SDK checks each answer's signature with the merchant's Alipay public key: with a wrong key
     * the stand-in's successful create is refused, and the code answers its failure.
     */
    @Test
    void answerWithWrongSignatureRefused() throws Exception {
        String applyCode = alipayMerchant(alipayTestKeys().getString("appPublicKey"));
        JSONObject answer = createAlipayOrder(applyCode, "JSAPI", "OUT" + unique(), null);
        assertEquals("0", answer.getString("code"), answer.toString());
        assertTrue(answer.getString("msg").startsWith("支付宝小程序下单失败"), answer.toString());
    }

    @Test
    void queryPaidBill() throws Exception {
        String applyCode = alipayMerchant(alipayTestKeys().getString("alipayPublicKey"));
        String outTradeNo = "OUT" + unique();
        String tradeNo = JSON.parseObject(createAlipayOrder(applyCode, "F2FPAY", outTradeNo, ALIPAY_PAYS_AT_ONCE).getString("data")).getString("tradeNo");

        JSONObject query = postJson("/trade/query-order", Map.of("outTradeNo", outTradeNo)).getJSONObject("data");
        assertEquals("TRADE_SUCCESS", query.getString("tradeState"), query.toString());
        assertEquals(tradeNo, query.getString("tradeNo"));
        assertEquals(bill(outTradeNo).getDealTradeNo(), query.getString("dealTradeNo"));
    }

    /** J15 and J36: each of the three refund callbacks carries the refund time, Alipay's carry the refund number. */
    @Test
    void businessRefundInFullAndPartialRefund() throws Exception {
        String applyCode = alipayMerchant(alipayTestKeys().getString("alipayPublicKey"));
        try (Receiver merchant = new Receiver(0)) {
            // In full (the bill's amount): the trade closes, the bill is refunded and the business told at once.
            PayBill whole = alipayPaidBill(applyCode);
            JSONObject business = getParams("/trade/business_refund", "outTradeNo", whole.getOutTradeNo(),
                    "refundNotifyUrl", merchant.url());
            assertEquals("1", business.getString("code"), business.toString());
            PayBill refunded = bill(whole.getOutTradeNo());
            assertEquals(6, refunded.getStatus());
            assertEquals(0, new BigDecimal("1.00").compareTo(refunded.getRefundAmount()));
            assertNotNull(JSON.parseObject(merchant.next(10)).getDate("refundTime"));

            // In part: the trade stays paid, the bill waits as refunding.
            PayBill part = alipayPaidBill(applyCode);
            JSONObject refund = postJson("/trade/refund", Map.of("applyCode", applyCode, "mchCode", applyCode,
                    "payChannel", "ALIPAY", "outTradeNo", "REF" + unique(), "dealTradeNo", part.getDealTradeNo(),
                    "refundAmount", "0.40", "refundNotifyUrl", merchant.url()));
            assertEquals("1", refund.getString("code"), refund.toString());
            PayBill refunding = bill(part.getOutTradeNo());
            assertEquals(5, refunding.getStatus());
            assertEquals(0, new BigDecimal("0.40").compareTo(refunding.getRefundAmount()));

            // Alipay's refund notification, at the refund URL and at the payment URL.
            JSONObject notification = gatewayJson("POST", "/alipay/test/refund-notify?notify_url=http://127.0.0.1:1/none&out_trade_no="
                    + part.getDealTradeNo()).getJSONObject("notification");
            for (String url : new String[] {"/notify/alipayRefund", "/notify/alipaynotify"}) {
                mockMvc.perform(formPost(url, notification));
                JSONObject callback = JSON.parseObject(merchant.next(10));
                assertEquals(notification.getString("out_biz_no"), callback.getString("refundNo"), url);
                assertNotNull(callback.getDate("refundTime"), url);
            }
        }
    }

    /** J21: the authorization links, then Alipay's redirect with app_auth_code writes the token into the merchant's keys. */
    @Test
    void appAuthorizationLinksAndNotify() throws Exception {
        JSONObject keys = alipayTestKeys();
        String applyCode = alipayMerchant(keys.getString("alipayPublicKey"));
        // The service provider's keys: isv_info, which nothing in the program writes.
        String isvCode = "ISV" + unique();
        jdbcTemplate.update("insert into isv_info (code, channel, param) values (?, 'ALIPAY', ?)", isvCode,
                JSON.toJSONString(Map.of("appId", "2021000000000001", "mchAccount", "isv@example.com",
                        "privateKey", keys.getString("appPrivateKey"), "publicKey", keys.getString("alipayPublicKey"))));
        JSONObject links = getParams("/auth_ali/get_url", "isvCode", isvCode, "appType", "APP", "applyCode", applyCode)
                .getJSONObject("data");
        String pc = links.getString("pc");
        assertTrue(pc.startsWith("https://b.alipay.com/") && links.getString("h5").startsWith("alipays://"), links.toString());
        JSONObject agentOpParam = JSON.parseObject(URLDecoder.decode(pc.substring(pc.indexOf("bizData=") + 8),
                StandardCharsets.UTF_8)).getJSONObject("agentOpParam");
        String state = agentOpParam.getString("state");
        assertTrue(new String(Base64.getDecoder().decode(state), StandardCharsets.UTF_8).startsWith(isvCode + "," + applyCode + ",APP,"));
        assertEquals("MOBILEAPP", agentOpParam.getJSONArray("appTypes").getString(0));

        // A state this program did not sign names no merchant whose keys may be written.
        String unsigned = Base64.getEncoder().encodeToString((isvCode + "," + applyCode + ",APP").getBytes(StandardCharsets.UTF_8));
        mockMvc.perform(get("/auth_ali/notify").param("app_auth_code", "code" + isvCode).param("state", unsigned));
        assertNull(JSON.parseObject(mchChanMapper.selectOneByCode(applyCode, "ALIPAY", "APP").getParam()).getString("appAuthToken"));
        mockMvc.perform(get("/auth_ali/notify").param("app_auth_code", "code" + isvCode).param("state", state));
        JSONObject param = JSON.parseObject(mchChanMapper.selectOneByCode(applyCode, "ALIPAY", "APP").getParam());
        assertEquals("authtoken_code" + isvCode, param.getString("appAuthToken"));
        assertEquals("2021000000000001", param.getString("appId"));
    }

    // ---------------------------------------------------------------- fixtures

    /** An ALIPAY application (its own merchant) with the stand-in's app key and the given Alipay public key for each type. */
    private String alipayMerchant(String alipayPublicKey) throws Exception {
        String applyCode = newApply("ALIPAY").getString("applyCode");
        String appPrivateKey = alipayTestKeys().getString("appPrivateKey");
        for (String type : TYPES) {
            saveMchChan(applyCode, "ALIPAY", type, Map.of("appId", "2021000000000001",
                    "appPrivateKey", appPrivateKey, "mchPublicKey", alipayPublicKey));
        }
        return applyCode;
    }
}
