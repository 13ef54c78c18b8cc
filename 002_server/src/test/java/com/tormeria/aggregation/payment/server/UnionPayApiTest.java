package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.server.enums.OrderStatusEnum;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J13 (UNIONPAY H5 and QR), J14 and J15 of a UnionPay bill, J16 (merchant- and customer-presented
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

    @Test
    void createOrderH5AndQr() throws Exception {
        String applyCode = unionPayMerchant(MER_ID);
        Map<String, String> channelTypes = Map.of("H5", "08", "QR", "07");
        for (String type : channelTypes.keySet()) {
            Map<String, Object> order = order(applyCode, type, "OUT" + unique());
            order.put("applyCode", applyCode);
            JSONObject answer = postJson("/trade/create-order", order);
            assertEquals("1", answer.getString("code"), type + ": " + answer);
            String form = answer.getString("data");
            assertTrue(form.contains("action=\"http://127.0.0.1:18080/unionpay/gateway/api/frontTransReq.do\""), form);
            assertTrue(form.contains("name=\"merId\" id=\"merId\" value=\"" + MER_ID + "\""), form);
            assertTrue(form.contains("name=\"txnAmt\" id=\"txnAmt\" value=\"1250\""), form);
            assertTrue(form.contains("name=\"channelType\" id=\"channelType\" value=\"" + channelTypes.get(type) + "\""), form);
            assertTrue(form.contains("name=\"signature\""), form);
        }
    }

    @Test
    void merchantAndCustomerPresentedCodes() throws Exception {
        String applyCode = unionPayMerchant(MER_ID);
        String outTradeNo = "OUT" + unique();
        JSONObject qrCode = postParams("/trade/qrCode", params(order(applyCode, "QR", outTradeNo)));
        PayBill waiting = bill(outTradeNo);
        assertEquals("http://127.0.0.1:18080/unionpay/qr/" + waiting.getDealTradeNo(), qrCode.getString("data"), qrCode.toString());
        assertEquals("UNIONPAY", waiting.getTradeChannel());
        assertEquals(OrderStatusEnum.UNPAY.getValue(), waiting.getStatus());

        JSONObject paid = customerCodePayment(applyCode, "OUT" + unique());
        assertEquals("00", paid.getString("respCode"), paid.toString());
        assertEquals("1250", paid.getString("txnAmt"));
        assertNotNull(paid.getString("queryId"));
    }

    @Test
    void queryPaidBill() throws Exception {
        PayBill bill = paidBill(unionPayMerchant(MER_ID));
        JSONObject query = postJson("/trade/query-order", Map.of("dealTradeNo", bill.getDealTradeNo())).getJSONObject("data");
        assertEquals("SUCCESS", query.getString("resultCode"), query.toString());
        assertEquals(bill.getOutTradeNo(), query.getString("outTradeNo"));
    }

    @Test
    void refundPaidBill() throws Exception {
        String applyCode = unionPayMerchant(MER_ID);
        PayBill bill = paidBill(applyCode);
        JSONObject refund = refund(applyCode, bill);
        assertEquals("1", refund.getString("code"), refund.toString());
        PayBill refunding = bill(bill.getOutTradeNo());
        assertEquals(OrderStatusEnum.REFUNDING.getValue(), refunding.getStatus());
        assertNotNull(refunding.getOutRefundNo());
    }

    /** Answers are checked against acpsdk.verifyCert.path: one signed with another key is refused. */
    @Test
    void answerWithWrongSignatureRefused() throws Exception {
        String applyCode = unionPayMerchant(MER_ID_BAD_SIGN);
        String outTradeNo = "OUT" + unique();
        assertNull(postParams("/trade/qrIsSwept", customerCodeParams(applyCode, outTradeNo)).get("data"));

        JSONObject refund = refund(applyCode, bill(outTradeNo));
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

    /**
     * A customer-code bill the stand-in paid at once. The program takes no UnionPay payment notice;
     * the bill is marked paid, with its pay time and channel number (queryId), as reconciliation
     * (ErrorBillServiceImpl.updateState) marks it.
     */
    private PayBill paidBill(String applyCode) throws Exception {
        String outTradeNo = "OUT" + unique();
        String queryId = customerCodePayment(applyCode, outTradeNo).getString("queryId");
        PayBill bill = bill(outTradeNo);
        bill.setTradeNo(queryId);
        bill.setStatus(OrderStatusEnum.PAID.getValue());
        bill.setPayTime(new Date());
        payBillMapper.updateById(bill);
        return bill;
    }

    private JSONObject refund(String applyCode, PayBill bill) throws Exception {
        return postJson("/trade/refund", Map.of("applyCode", applyCode, "mchCode", applyCode, "payChannel", "UNIONPAY",
                "dealTradeNo", bill.getDealTradeNo(), "refundAmount", "12.50", "refundNotifyUrl", "http://127.0.0.1:1/refund"));
    }
}
