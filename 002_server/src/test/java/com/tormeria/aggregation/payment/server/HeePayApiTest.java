/*
 * Drives the HEEPAY channel from setup to refund. An application is set up with mch_chan keys and
 * a third-party relation, and a bill is inserted and then ordered through HyPayTrade. The gateway
 * is asked to pay the order and return its signed notification, which the test posts to
 * /notify/hypay itself. The paid bill then feeds the refund endpoint, the daily channel-bill
 * import in HeeMoney and the profit-sharing endpoints. The bill is re-read from pay_bill by id
 * after each step, because the server changes the row and not the test's object. The statuses seen
 * here are 1 ordered, 3 paid and 5 refunding.
 */
package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;
import com.tormeria.aggregation.payment.server.hypay.HyPayTrade;
import com.tormeria.aggregation.payment.server.service.reconciliation.HeeMoney;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.DigestUtils;

import java.math.BigDecimal;
import java.net.http.HttpResponse;
import java.text.SimpleDateFormat;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * J36 (the hypay notification), J15 (refunds of a HeePay application's bills) and J24 (HeePay
 * profit sharing), against the gateway stand-in's HeePay part (stubs/gateway/HeePayGateway.java),
 * for an application set up with the stand-in's test application key.
 */
class HeePayApiTest extends ApiTestBase {

    /**
     * Also used to sign a notification by hand: the signature is an MD5 over the sorted parameters
     * that ends with key=APP_KEY.
     */
    private static final String APP_KEY = testKey("heepay.appKey");

    @Autowired
    private HyPayTrade hyPayTrade;
    @Autowired
    private HeeMoney heeMoney;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void payNotificationMarksTheBillPaidAndOneWithABadSignatureIsRefused() throws Exception {
        PayBill bill = orderedBill(heePayApplication("HY" + unique()), "10.00");
        JSONObject notification = payAtGateway(bill);

        // Changing total_fee after signing breaks the signature, so the server answers error and
        // the bill stays at status 1.
        JSONObject forged = (JSONObject) notification.clone();
        forged.put("total_fee", "1");
        assertEquals("error", notify(forged));
        assertEquals(1, bill(bill).getStatus());
        // A notice signed with the key but of a trade not paid leaves the bill unpaid.
        JSONObject unpaid = (JSONObject) notification.clone();
        unpaid.put("trade_status", "NOTPAY");
        StringBuilder content = new StringBuilder();
        // Re-signs the way the gateway does. Parameters go in TreeMap (alphabetical) order as
        // name=value&, sign itself is left out, key=APP_KEY is appended, and the MD5 is taken as
        // upper-case hex. For example, a=1 and b=2 give a=1&b=2&key=... before hashing.
        new TreeMap<>(unpaid).forEach((name, value) -> content.append("sign".equals(name) ? "" : name + "=" + value + "&"));
        unpaid.put("sign", DigestUtils.md5DigestAsHex((content + "key=" + APP_KEY).getBytes(StandardCharsets.UTF_8)).toUpperCase());
        // A correctly signed NOTPAY notice is acknowledged with ok, yet the bill stays at status
        // 1.
        assertEquals("ok", notify(unpaid));
        assertEquals(1, bill(bill).getStatus());

        // A local receiver takes the merchant's part, so the test can see the callback the server
        // sends on; try-with-resources closes it.
        try (Receiver merchant = new Receiver(0)) {
            bill.setPayNotifyUrl(merchant.url());
            // The URL is saved to the row before the genuine notification is posted, so the server
            // has it in the stored bill.
            payBillMapper.updateById(bill);
            assertEquals("ok", notify(notification));
            // The merchant's callback names the merchant's own order number.
            assertEquals(bill.getOutTradeNo(), JSON.parseObject(merchant.next(10)).getString("outTradeNo"));
        }
        PayBill paid = bill(bill);
        assertEquals(3, paid.getStatus());
        // The notification's hy_bill_no becomes the bill's tradeNo.
        assertEquals(notification.getString("hy_bill_no"), paid.getTradeNo());
        assertNotNull(paid.getPayTime());
    }

    @Test
    void refundWithoutSharingGoesThroughHeePayRefund() throws Exception {
        String applyCode = heePayApplication("HY" + unique());
        PayBill bill = paidBill(applyCode, "10.00");

        // A partial refund, 4.00 of 10.00, for an application that has no sharing rule.
        JSONObject answer = refund(applyCode, bill, "4.00");
        assertEquals("1", answer.getString("code"), answer.toString());
        PayBill refunding = bill(bill);
        assertEquals(5, refunding.getStatus());
        assertEquals(0, new BigDecimal("4.00").compareTo(refunding.getRefundAmount()));
        assertNotNull(refunding.getOutRefundNo());

        // The day's HeePay bill keeps the refund as a refund beside the payment.
        heeMoney.saveChannelBill(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        assertEquals(Set.of("SUCCESS", "REFUND"), Set.copyOf(jdbcTemplate.queryForList(
                "select trade_state from channel_bill where mch_order_id = ?", String.class, bill.getDealTradeNo())));
    }

    @Test
    void shareThenRefundThroughTheSplitAccount() throws Exception {
        String hyUid = "HY" + unique();
        String applyCode = heePayApplication(hyUid);
        // HeePay refuses the balance of an order not paid yet: the share ends in the code's error and writes nothing.
        PayBill unpaid = orderedBill(applyCode, "10.00");
        JSONObject refused = postJson("/profitSharing/hy_profitSharing", Map.of("outTradeNo", unpaid.getOutTradeNo()));
        assertEquals("[汇付宝] 可分润余额查询失败! 分润失败!", refused.getString("msg"), refused.toString());
        // The refused share writes no records: the operating-data query by dealTradeNo comes back
        // empty.
        assertEquals(0, postParams("/profitSharing/profitSharingOperatingDate", "outTradeNo", unpaid.getDealTradeNo())
                .getJSONArray("data").size());
        PayBill bill = paidBill(applyCode, "10.00");
        // A sharing rule for this main merchant with two receivers of 100 and 200 fen; the share's
        // allot_amt_fen is their sum, 300.
        JSONObject rule = new JSONObject();
        rule.put("mainMerchant", hyUid);
        rule.put("ruleName", "rule-" + hyUid);
        rule.put("startType", 1);
        rule.put("rulesReqVOList", List.of(
                Map.of("accountId", "acc1-" + hyUid, "accountName", "one", "allotAmtFen", 100, "channel", "HEEPAY"),
                Map.of("accountId", "acc2-" + hyUid, "accountName", "two", "allotAmtFen", 200, "channel", "HEEPAY")));
        assertEquals("1", postJson("/rules/save", rule).getString("code"));

        // The share is asked for by outTradeNo, yet its records are stored and found under
        // dealTradeNo, as the two queries below show.
        JSONObject shared = postJson("/profitSharing/hy_profitSharing", Map.of("outTradeNo", bill.getOutTradeNo()));
        assertEquals("1", shared.getString("code"), shared.toString());
        assertEquals("300", shared.getJSONObject("data").getString("allot_amt_fen"), shared.toString());
        JSONArray rows = postParams("/profitSharing/profitSharingOperatingDate", "outTradeNo", bill.getDealTradeNo())
                .getJSONArray("data");
        // One operating row for each of the two receivers.
        assertEquals(2, rows.size());
        // The record keeps the receiver list that the split refund sends back as allot_data.
        JSONObject operating = JSON.parseObject(jdbcTemplate.queryForObject("select profit_sharing_operating_data"
                + " from profit_sharing_record where out_trade_no = ?", String.class, bill.getDealTradeNo()));
        assertEquals(2, JSON.parseArray(operating.getString("allotData")).size());

        // The stand-in refuses to refund money allotted away: the refund passes only because the
        // split is given back first (guaranteeallot.refund.submit).
        JSONObject answer = refund(applyCode, bill, "10.00");
        assertEquals("1", answer.getString("code"), answer.toString());
        PayBill refunding = bill(bill);
        assertEquals(5, refunding.getStatus());
        assertEquals(0, new BigDecimal("10.00").compareTo(refunding.getRefundAmount()));
    }

    /**
     * A HeePay application (J4, type HEEPAY), its HeePay keys for WeChat NATIVE in mch_chan (J7) and
     * its HeePay relation (J9), all with the stand-in's test key.
     */
    private String heePayApplication(String hyUid) throws Exception {
        // Every key value is derived from hyUid, so separate tests keep separate records. The same
        // hyUid is used as mainMerchant when a test saves a sharing rule.
        String applyCode = newApply("HEEPAY").getString("applyCode");
        saveMchChan(applyCode, "WECHAT", "NATIVE", Map.of("hyApplyId", "APP" + hyUid, "uHyId", hyUid,
                "hyApplyKey", APP_KEY, "applyCode", applyCode, "appId", "wx" + hyUid));
        JSONObject relation = new JSONObject();
        relation.put("applyCode", applyCode);
        relation.put("hyUid", hyUid);
        relation.put("hyApplyId", "APP" + hyUid);
        relation.put("hyApplyKey", APP_KEY);
        relation.put("hyLoginNumber", "login-" + hyUid);
        relation.put("applyChannel", "HEEPAY");
        assertEquals("1", postJson("/third_party_relation/save", relation).getString("code"));
        return applyCode;
    }

    /**
     * A bill pre-created as the cashier pre-creates it, then ordered at HeePay through HyPayTrade
     * (the call the HeePay cashier makes).
     */
    private PayBill orderedBill(String applyCode, String amount) {
        // createOrders is given only the outTradeNo, so the bill row with status 1, both trade
        // numbers and its amounts must exist first. The gateway later names the order by
        // dealTradeNo.
        PayBill bill = new PayBill();
        bill.setOutTradeNo("OUT" + unique());
        bill.setDealTradeNo("DEAL" + unique());
        bill.setMchCode(applyCode);
        bill.setOrderAmount(new BigDecimal(amount));
        bill.setDealAmount(new BigDecimal(amount));
        bill.setServiceCode("SVC");
        bill.setGoodsInfo("goods");
        bill.setStatus(1);
        payBillMapper.insert(bill);
        RequestCreateOrderVo order = new RequestCreateOrderVo();
        order.setOutTradeNo(bill.getOutTradeNo());
        order.setPayChannel("WECHAT");
        order.setPayType("NATIVE");
        order.setActuallyAmount(new BigDecimal(amount));
        order.setProductInfo("goods");
        order.setServiceCode("SVC");
        order.setUserSign("openid-" + unique());
        // Code "1" is the success code throughout these tests.
        assertEquals("1", hyPayTrade.createOrders(null, order).getCode());
        // Re-read so that the fields createOrders sets come back.
        return bill(bill);
    }

    private PayBill paidBill(String applyCode, String amount) throws Exception {
        PayBill bill = orderedBill(applyCode, amount);
        assertEquals("ok", notify(payAtGateway(bill)));
        return bill(bill);
    }

    /** The stand-in marks the order paid; its notification is handed to the program here. */
    private JSONObject payAtGateway(PayBill bill) throws Exception {
        // notify_url points at a local address that nothing here serves, so the gateway's own post
        // goes nowhere and the test delivers the notification through notify().
        HttpResponse<String> response = callGateway("POST",
                "/heepay/test/pay?out_trade_no=" + bill.getDealTradeNo() + "&notify_url=http://127.0.0.1:9/");
        assertEquals(200, response.statusCode(), response.body());
        return JSON.parseObject(response.body()).getJSONObject("notification");
    }

    private String notify(JSONObject notification) throws Exception {
        // Posts the notification as JSON through MockMvc and returns the raw response text, ok or
        // error.
        return content(post("/notify/hypay").contentType(MediaType.APPLICATION_JSON).content(notification.toJSONString()));
    }

    private JSONObject refund(String applyCode, PayBill bill, String amount) throws Exception {
        // Names the bill by both trade numbers and gives its deal amount as totalAmount;
        // refundAmount may be less than that total.
        return postJson("/trade/refund", Map.of("applyCode", applyCode, "mchCode", applyCode, "payChannel", "WECHAT",
                "outTradeNo", bill.getOutTradeNo(), "dealTradeNo", bill.getDealTradeNo(),
                "totalAmount", bill.getDealAmount(), "refundAmount", new BigDecimal(amount)));
    }

    /**
     * Fresh copy by primary key; the object passed in supplies only the id.
     */
    private PayBill bill(PayBill bill) {
        return payBillMapper.selectById(bill.getId());
    }
}
