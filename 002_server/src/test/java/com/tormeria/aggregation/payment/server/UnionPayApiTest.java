package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.server.enums.OrderStatusEnum;
import com.tormeria.aggregation.payment.server.utils.DateUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J13 (UNIONPAY H5 and QR), J14, J15 and J34 of a UnionPay bill, J16 (merchant- and customer-presented
 * codes), against the gateway stand-in's UnionPay part (stubs/gateway/UnionPayGateway.java), for
 * merchants signing with the stand-in's test certificate merchant.p12.
 */
class UnionPayApiTest extends ApiTestBase {

    /** Where the stand-in writes its certificates, relative to the project root. */
    private static final Path CERTS = Paths.get("..", "target", "gateway", "unionpay");
    private static final String MER_ID = "777290058110097";
    /** The stand-in signs the answers to a merId ending in 9999 with a key the program does not trust. */
    private static final String MER_ID_BAD_SIGN = "777290058119999";
    /** A customer-presented code the stand-in pays at once (19 digits starting with 62). */
    private static final String QR_NO = "6223456789012345678";

    /** acp_sdk.properties names the verify certificate relative to the working directory; tests run in 002_server/. */
    @BeforeAll
    static void trustTheStandIn() throws Exception {
        Path verifyCert = Paths.get("target", "gateway", "unionpay", "verify.cer");
        Files.createDirectories(verifyCert.getParent());
        Files.copy(CERTS.resolve("verify.cer"), verifyCert, StandardCopyOption.REPLACE_EXISTING);
    }

    /** J13: a new order is saved waiting under a deal number, which its signed form sends as orderId; a repeated create reuses the bill. */
    @Test
    void createOrderH5AndQr() throws Exception {
        String applyCode = unionPayMerchant(MER_ID);
        Map<String, String> channelTypes = Map.of("H5", "08", "QR", "07");
        for (String type : channelTypes.keySet()) {
            String outTradeNo = "OUT" + unique();
            String form = createOrder(applyCode, type, outTradeNo, null);
            assertTrue(form.contains("action=\"http://127.0.0.1:18080/unionpay/gateway/api/frontTransReq.do\""), form);
            Map<String, String> fields = formFields(form);
            assertEquals(MER_ID, fields.get("merId"));
            assertEquals("1250", fields.get("txnAmt"));
            assertEquals(channelTypes.get(type), fields.get("channelType"));
            assertNotNull(fields.get("signature"));
            PayBill bill = bill(outTradeNo);
            assertEquals(bill.getDealTradeNo(), fields.get("orderId"), type);
            assertEquals(OrderStatusEnum.UNPAY.getValue(), bill.getStatus());
            assertEquals(List.of(1), results(bill.getDealTradeNo()));

            assertEquals(bill.getDealTradeNo(), formFields(createOrder(applyCode, type, outTradeNo, null)).get("orderId"));
            assertEquals(1, payBillMapper.selectCount(new QueryWrapper<PayBill>().eq("out_trade_no", outTradeNo)));
        }
    }

    /** J16, and J14 and J34 of its bills: a waiting code's query and timeout leave it unpaid; a paid one's query says so. */
    @Test
    void merchantAndCustomerPresentedCodes() throws Exception {
        String applyCode = unionPayMerchant(MER_ID);
        String outTradeNo = "OUT" + unique();
        JSONObject qrCode = postParams("/trade/qrCode", params(order(applyCode, "QR", outTradeNo)));
        PayBill waiting = bill(outTradeNo);
        assertEquals("http://127.0.0.1:18080/unionpay/qr/" + waiting.getDealTradeNo(), qrCode.getString("data"), qrCode.toString());
        assertEquals("UNIONPAY", waiting.getTradeChannel());
        assertEquals(OrderStatusEnum.UNPAY.getValue(), waiting.getStatus());
        JSONObject query = query(waiting.getDealTradeNo());
        assertEquals("SUCCESS", query.getString("returnCode"), query.toString());
        assertNull(query.getString("tradeState"));
        orderOverTime(outTradeNo + "_QR", outTradeNo, "UNIONPAY");
        assertEquals(OrderStatusEnum.UNPAY.getValue(), bill(outTradeNo).getStatus());

        String paidTradeNo = "OUT" + unique();
        JSONObject paid = customerCodePayment(applyCode, paidTradeNo);
        assertEquals("00", paid.getString("respCode"), paid.toString());
        assertEquals("1250", paid.getString("txnAmt"));
        assertEquals(DateUtils.dateToString(bill(paidTradeNo).getPayTime(), "yyyyMMddHHmmss"), paid.getString("txnTime"));
        query = query(bill(paidTradeNo).getDealTradeNo());
        assertEquals("SUCCESS", query.getString("tradeState"), query.toString());
        assertEquals(paid.getString("queryId"), query.getString("tradeNo"));
    }

    /** J13, J14, J34, J15: an H5 order the payer pays is settled by its timeout message, then refunded in two parts. */
    @Test
    void orderPaidSettledByTimeoutAndRefundedInParts() throws Exception {
        String applyCode = unionPayMerchant(MER_ID);
        try (Receiver merchant = new Receiver(0)) {
            String outTradeNo = "OUT" + unique();
            Map<String, String> form = formFields(createOrder(applyCode, "H5", outTradeNo, merchant.url()));
            String dealTradeNo = form.get("orderId");
            assertEquals(DateUtils.dateToString(bill(outTradeNo).getPayTime(), "yyyyMMddHHmmss"), form.get("txnTime"));
            // The payer's browser posts the form; the order waits at the channel.
            String body = form.entrySet().stream().map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                    .collect(Collectors.joining("&"));
            assertEquals(200, HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(gatewayUrl + "/unionpay/gateway/api/frontTransReq.do"))
                    .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                    HttpResponse.BodyHandlers.ofString()).statusCode());
            assertEquals("SUCCESS", query(dealTradeNo).getString("returnCode"));

            String queryId = gatewayJson("POST", "/unionpay/test/pay?orderId=" + dealTradeNo).getString("queryId");
            assertEquals(queryId, query(dealTradeNo).getString("tradeNo"));
            orderOverTime(outTradeNo + "_H5", outTradeNo, "UNIONPAY");
            PayBill settled = bill(outTradeNo);
            assertEquals(OrderStatusEnum.PAID.getValue(), settled.getStatus());
            assertEquals(queryId, settled.getTradeNo());
            assertEquals(queryId, JSON.parseObject(merchant.next(10)).getString("tradeNo"));
            awaitRecord(dealTradeNo, 6);
            assertEquals(List.of(1, 2, 5, 6), results(dealTradeNo));

            // The channel takes the second part only if the first sent its own amount.
            for (String amount : new String[] {"5.00", "7.50"}) {
                JSONObject refund = refund(applyCode, settled, amount);
                assertEquals("1", refund.getString("code"), amount + ": " + refund);
                PayBill refunding = bill(outTradeNo);
                assertEquals(OrderStatusEnum.REFUNDING.getValue(), refunding.getStatus());
                assertEquals(0, new BigDecimal(amount).compareTo(refunding.getRefundAmount()));
            }
        }
    }

    /** Answers are checked against acpsdk.verifyCert.path: one signed with another key is refused. */
    @Test
    void answerWithWrongSignatureRefused() throws Exception {
        String applyCode = unionPayMerchant(MER_ID_BAD_SIGN);
        String outTradeNo = "OUT" + unique();
        assertNull(postParams("/trade/qrIsSwept", customerCodeParams(applyCode, outTradeNo)).get("data"));

        JSONObject refund = refund(applyCode, bill(outTradeNo), "12.50");
        assertEquals("0", refund.getString("code"), refund.toString());
        assertEquals("验证签名失败", refund.getString("msg"));
        assertEquals(OrderStatusEnum.UNPAY.getValue(), bill(outTradeNo).getStatus());
    }

    // ---------------------------------------------------------------- fixtures

    /** A UNIONPAY application (its own merchant) whose H5 and QR keys sign with the stand-in's merchant.p12. */
    private String unionPayMerchant(String merId) throws Exception {
        String applyCode = newApply("UNIONPAY").getString("applyCode");
        // /mchchan/save takes WxPayParam: the merchant number, certificate path and password go as mchAccount, keyPath, secret.
        Map<String, String> param = Map.of("mchAccount", merId,
                "keyPath", CERTS.resolve("merchant.p12").toAbsolutePath().normalize().toString(), "secret", "000000");
        for (String type : List.of("H5", "QR")) {
            saveMchChan(applyCode, "UNIONPAY", type, param);
        }
        return applyCode;
    }

    private static Map<String, Object> order(String applyCode, String payType, String outTradeNo) {
        return new HashMap<>(Map.of("mchCode", applyCode, "payChannel", "UNIONPAY", "payType", payType,
                "serviceCode", "SVC", "outTradeNo", outTradeNo, "totalAmount", "12.50", "actuallyAmount", "12.50",
                "productInfo", "goods"));
    }

    private static String[] params(Map<String, Object> values) {
        return values.entrySet().stream().flatMap(e -> List.of(e.getKey(), String.valueOf(e.getValue())).stream())
                .toArray(String[]::new);
    }

    private static String[] customerCodeParams(String applyCode, String outTradeNo) {
        Map<String, Object> order = order(applyCode, "QR", outTradeNo);
        order.put("qrNo", QR_NO);
        return params(order);
    }

    /** POST /trade/qrIsSwept; the stand-in's answer the program hands back. */
    private JSONObject customerCodePayment(String applyCode, String outTradeNo) throws Exception {
        JSONObject answer = postParams("/trade/qrIsSwept", customerCodeParams(applyCode, outTradeNo));
        assertEquals("1", answer.getString("code"), answer.toString());
        return JSON.parseObject(answer.getString("data"));
    }

    /** POST /trade/create-order; the signed form the program answers. */
    private String createOrder(String applyCode, String payType, String outTradeNo, String notifyUrl) throws Exception {
        Map<String, Object> order = order(applyCode, payType, outTradeNo);
        order.put("applyCode", applyCode);
        order.put("payNotifyUrl", notifyUrl);
        JSONObject answer = postJson("/trade/create-order", order);
        assertEquals("1", answer.getString("code"), payType + ": " + answer);
        return answer.getString("data");
    }

    /** The hidden fields of the form, by name. */
    private static Map<String, String> formFields(String form) {
        Map<String, String> fields = new HashMap<>();
        Matcher field = Pattern.compile("name=\"([^\"]+)\" id=\"[^\"]*\" value=\"([^\"]*)\"").matcher(form);
        while (field.find()) {
            fields.put(field.group(1), field.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
        }
        return fields;
    }

    /** POST /trade/query-order of the deal number: the answer's data. */
    private JSONObject query(String dealTradeNo) throws Exception {
        return postJson("/trade/query-order", Map.of("dealTradeNo", dealTradeNo)).getJSONObject("data");
    }

    private JSONObject refund(String applyCode, PayBill bill, String amount) throws Exception {
        return postJson("/trade/refund", Map.of("applyCode", applyCode, "mchCode", applyCode, "payChannel", "UNIONPAY",
                "dealTradeNo", bill.getDealTradeNo(), "refundAmount", amount, "refundNotifyUrl", "http://127.0.0.1:1/refund"));
    }
}
