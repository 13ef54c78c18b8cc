/*
 * Tests the WeChat channel end to end through the server's trade endpoints, checking both each
 * JSON answer and the rows the server saved, which are read back through MyBatis-Plus mappers for
 * pay bills and payment records. Every test builds its own merchant through merchant() and uses
 * fresh out-trade numbers from unique(), so tests share no rows and can run in any order. Orders
 * come from create(), and paid bills from the base class's barcode helper. The bill statuses
 * checked are 1 for a new waiting order, 3 for a barcode-paid bill and 5 once a refund is
 * accepted.
 */
package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.aggregation.payment.common.model.OfflinePayConfig;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.PaymentRecords;
import com.tormeria.aggregation.payment.server.mapper.OfflinePayConfigMapper;
import com.tormeria.aggregation.payment.server.mapper.PaymentRecordsMapper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J13, J14, J15, J17 for the WeChat channel, against the gateway stand-in's WeChat Pay v2 part
 * (stubs/gateway/WxPayV2.java), for a merchant set up with the stand-in's test key.
 */
class WeChatPayApiTest extends ApiTestBase {

    /**
     * Reads payment records by deal number for records(), so tests can count them and match refund
     * numbers.
     */
    @Autowired
    private PaymentRecordsMapper paymentRecordsMapper;
    /**
     * Used only to insert the offline_pay_config row that the offline query reads.
     */
    @Autowired
    private OfflinePayConfigMapper offlinePayConfigMapper;

    @Test
    void createOrderForEachTradeType() throws Exception {
        String mchId = randomNumber("16");
        String applyCode = merchant(mchId, mchId);
        // Maps each trade type to the field of the answer's data that carries its payment handle:
        // JSAPI and JSGZHAPI give packageValue, APP gives prepayId, NATIVE gives codeUrl and MWEB
        // gives mwebUrl.
        Map<String, String> expected = Map.of("JSAPI", "packageValue", "JSGZHAPI", "packageValue",
                "APP", "prepayId", "NATIVE", "codeUrl", "MWEB", "mwebUrl");
        for (Map.Entry<String, String> type : expected.entrySet()) {
            JSONObject answer = create(applyCode, type.getKey(), "0.10", "OUT" + unique());
            assertEquals("1", answer.getString("code"), type.getKey() + ": " + answer);
            JSONObject data = JSON.parseObject(answer.getString("data"));
            assertNotNull(data.getString(type.getValue()), type.getKey() + ": " + data);
            PayBill bill = bill(data.getString("outTradeNo"));
            // A created order must sit waiting (status 1), under the deal number that the answer
            // returned.
            assertEquals(1, bill.getStatus());
            assertEquals(data.getString("dealTradeNo"), bill.getDealTradeNo());
            // Exactly one payment record is kept for each create.
            assertEquals(1, records(bill.getDealTradeNo()).size());
        }
        // Also pays a 0.10 barcode order under the same merchant.
        wechatBarcodePaid(applyCode, "0.10");
    }

    @Test
    void queryCloseAndOfflineQuery() throws Exception {
        String mchId = randomNumber("16");
        String applyCode = merchant(mchId, mchId);
        String outTradeNo = "OUT" + unique();
        create(applyCode, "JSAPI", "0.10", outTradeNo);

        // The order is queried and closed by outTradeNo alone, with no merchant code in the
        // request.
        JSONObject query = postJson("/trade/query-order", Map.of("outTradeNo", outTradeNo)).getJSONObject("data");
        assertEquals("NOTPAY", query.getString("tradeState"), query.toString());
        JSONObject close = postJson("/trade/close-order", Map.of("outTradeNo", outTradeNo)).getJSONObject("data");
        assertEquals("SUCCESS", close.getString("resultCode"), close.toString());
        query = postJson("/trade/query-order", Map.of("outTradeNo", outTradeNo)).getJSONObject("data");
        assertEquals("CLOSED", query.getString("tradeState"));

        // The offline query reads the merchant's keys from offline_pay_config, which nothing in
        // the program writes.
        PayBill paid = wechatBarcodePaid(applyCode, "0.10");
        // compareTo rather than equals ignores scale: new BigDecimal("0.1").equals(new
        // BigDecimal("0.10")) is false, but their compareTo is 0.
        assertEquals(0, new BigDecimal("0.10").compareTo(postJson("/trade/query-order", Map.of("outTradeNo", paid.getOutTradeNo()))
                .getJSONObject("data").getBigDecimal("dealAmount")));
        // The row is keyed the way the offline query's request names it: application code as code,
        // the WeChat channel id, and service code SVC; param holds the merchant's test keys as
        // JSON.
        OfflinePayConfig config = new OfflinePayConfig();
        config.setCode(applyCode);
        config.setChanId(wechatChanId());
        config.setServiceCode("SVC");
        config.setParam(JSON.toJSONString(wechatTestKeys(mchId)));
        offlinePayConfigMapper.insert(config);
        // The offline query names the trade by the channel's trade number, and its answer's
        // outTradeNo must be the program's deal number.
        JSONObject offline = postJson("/trade/offline_order_query", Map.of("mchCode", applyCode, "chanCode", "WECHAT",
                "serviceCode", "SVC", "tradeNo", paid.getTradeNo())).getJSONObject("data");
        assertEquals("SUCCESS", offline.getString("tradeState"), offline.toString());
        assertEquals(paid.getDealTradeNo(), offline.getString("outTradeNo"));
    }

    @Test
    void refundBusinessRefundAndRefundQuery() throws Exception {
        String mchId = randomNumber("16");
        String applyCode = merchant(mchId, mchId);
        PayBill paid = wechatBarcodePaid(applyCode, "0.10");
        // A mutable copy, so refundAmount can be replaced after the first try; 0.20 is twice the
        // 0.10 bill.
        Map<String, Object> refund = new HashMap<>(Map.of("applyCode", applyCode, "mchCode", applyCode,
                "payChannel", "WECHAT", "outTradeNo", paid.getOutTradeNo(), "dealTradeNo", paid.getDealTradeNo(),
                "totalAmount", "0.10", "refundAmount", "0.20", "refundNotifyUrl", "http://127.0.0.1:1/refund"));

        // More than the bill: WeChat Pay refuses it, the code answers the refusal and keeps the bill.
        JSONObject tooMuch = postJson("/trade/refund", refund);
        assertEquals("0", tooMuch.getString("code"), tooMuch.toString());
        // Status 3, the paid bill, is left unchanged by the refused refund.
        assertEquals(3, bill(paid.getOutTradeNo()).getStatus());

        refund.put("refundAmount", "0.04");
        JSONObject refunded = postJson("/trade/refund", refund);
        assertEquals("1", refunded.getString("code"), refunded.toString());
        PayBill refunding = bill(paid.getOutTradeNo());
        // An accepted refund moves the bill to status 5 and gives it an out-refund number, which a
        // payment record must carry too.
        assertEquals(5, refunding.getStatus());
        assertNotNull(refunding.getOutRefundNo());
        assertTrue(records(paid.getDealTradeNo()).stream().anyMatch(r -> refunding.getOutRefundNo().equals(r.getOutRefundNo())));

        JSONObject refundQuery = postJson("/trade/query-refund-order", Map.of("outTradeNo", paid.getOutTradeNo())).getJSONObject("data");
        assertEquals("SUCCESS", refundQuery.getString("subCode"), refundQuery.toString());
        // The refund query gives the amount as an integer in fen: 0.04 yuan is 4.
        assertEquals(4, refundQuery.getIntValue("refundAmount"));

        // The business refund takes its fields as GET parameters; 0.06 is what is left of the
        // bill, since 0.04 + 0.06 = 0.10.
        JSONObject business = getParams("/trade/business_refund", "outTradeNo", paid.getOutTradeNo(),
                "refundNotifyUrl", "http://127.0.0.1:1/refund", "refundAmount", "0.06");
        assertEquals("1", business.getString("code"), business.toString());
        // A second refund of the bill is kept as a bill row of its own.
        assertEquals(2, payBillMapper.selectCount(new QueryWrapper<PayBill>().eq("out_trade_no", paid.getOutTradeNo())));
    }

    @Test
    void statementOfEachMerchantIdMerged() throws Exception {
        // Two merchant ids, so the APP order lands under the second and the statement must merge
        // both accounts.
        String mchIdA = randomNumber("16");
        String mchIdB = randomNumber("16");
        String applyCode = merchant(mchIdA, mchIdB);
        wechatBarcodePaid(applyCode, "0.10");
        String appOrder = JSON.parseObject(create(applyCode, "APP", "0.20", "OUT" + unique()).getString("data"))
                .getString("dealTradeNo");
        // The payer pays the APP order in WeChat (the stand-in's test path; its notification is not this test's).
        callGateway("POST", "/wxpay/test/pay?out_trade_no=" + appOrder);

        // Today's statement, with billDate in yyyyMMdd (BASIC_ISO_DATE) form.
        JSONObject answer = postJson("/trade/download", Map.of("mchCode", applyCode, "payChannel", "WECHAT",
                "billDate", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)));
        assertEquals("1", answer.getString("code"), answer.toString());
        JSONObject statement = answer.getJSONObject("data");
        // Two rows: the barcode payment under the first id and the APP payment under the second.
        assertEquals("2", statement.getString("totalRecord"));
        JSONArray rows = statement.getJSONArray("billInfoList");
        assertEquals(2, rows.size());
        assertTrue(rows.stream().map(r -> ((JSONObject) r).getString("mchId")).allMatch(m -> m.equals(mchIdA) || m.equals(mchIdB)));
        // The rows must come from different merchant ids, not two from one.
        assertNotEquals(((JSONObject) rows.get(0)).getString("mchId"), ((JSONObject) rows.get(1)).getString("mchId"));
    }

    @Test
    void createRules() throws Exception {
        String mchId = randomNumber("16");
        String applyCode = merchant(mchId, mchId);

        // An application code that was never registered is refused with code 0.
        JSONObject unknown = create("NOAPP" + unique(), "JSAPI", "0.10", "OUT" + unique());
        assertEquals("0", unknown.getString("code"));

        // The same outTradeNo, channel and type again: the waiting bill and its deal number are reused.
        String outTradeNo = "OUT" + unique();
        // The first create's deal number, to compare with the repeated create.
        String first = JSON.parseObject(create(applyCode, "JSAPI", "0.10", outTradeNo).getString("data")).getString("dealTradeNo");
        JSONObject again = create(applyCode, "JSAPI", "0.10", outTradeNo);
        assertEquals("1", again.getString("code"), again.toString());
        assertEquals(first, JSON.parseObject(again.getString("data")).getString("dealTradeNo"));
        assertEquals(1, payBillMapper.selectCount(new QueryWrapper<PayBill>().eq("out_trade_no", outTradeNo)));

        // The same outTradeNo with another amount is refused.
        assertEquals("0", create(applyCode, "JSAPI", "0.20", outTradeNo).getString("code"));
    }

    // ---------------------------------------------------------------- fixtures

    /** A ZWBY application (it is its own merchant) with WeChat keys for each trade type; APP under the second merchant id. */
    private String merchant(String mchId, String appMchId) throws Exception {
        // Saves the first merchant id for JSAPI, JSGZHAPI, MWEB and MICROPAY; APP is saved on its
        // own, so a second id can be given for it.
        String applyCode = wechatMerchant(mchId, "JSAPI", "JSGZHAPI", "MWEB", "MICROPAY").getString("applyCode");
        saveWechatChannel(applyCode, "APP", appMchId);
        return applyCode;
    }

    private JSONObject create(String applyCode, String payType, String amount, String outTradeNo) throws Exception {
        // Every order in these tests uses the same pay notify URL and passes null for the argument
        // before it.
        return createWechatOrder(applyCode, payType, amount, outTradeNo, null, "http://127.0.0.1:1/pay");
    }

    /**
     * Records are matched on column out_trade_no against the deal number, not the merchant's
     * outTradeNo.
     */
    private List<PaymentRecords> records(String dealTradeNo) {
        return paymentRecordsMapper.selectList(new QueryWrapper<PaymentRecords>().eq("out_trade_no", dealTradeNo));
    }
}
