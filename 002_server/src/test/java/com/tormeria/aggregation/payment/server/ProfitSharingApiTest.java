/*
 * Tests WeChat profit sharing through the trade endpoints, along with the program's own sharing
 * rules and receiver bindings. The sharing test first makes sure the BYH merchant exists with
 * current WeChat keys and pays a barcode bill for it. It then adds two receivers, shares the bill
 * between them, queries the sharing, returns part of one share, finishes the sharing and removes a
 * receiver, checking the sharing records through the mapper along the way. The rules and bindings
 * tests need no channel: each builds data under a fresh main-merchant code, reads it back, changes
 * it and deletes it.
 */
package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.PayMch;
import com.tormeria.aggregation.payment.common.model.ProfitSharingRecord;
import com.tormeria.aggregation.payment.server.mapper.MchChanMapper;
import com.tormeria.aggregation.payment.server.mapper.ProfitSharingRecordMapper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * J23 (WeChat profit sharing, against the gateway stand-in's part stubs/gateway/WxProfitSharing.java,
 * for the merchant the code names, BYH), J25 (sharing rules) and J26 (receiver bindings).
 */
class ProfitSharingApiTest extends ApiTestBase {

    /**
     * Reads BYH's WeChat channel rows so that their keys can be renewed.
     */
    @Autowired
    private MchChanMapper mchChanMapper;
    /**
     * Reads sharing records to check their status, and once sets one directly.
     */
    @Autowired
    private ProfitSharingRecordMapper profitSharingRecordMapper;

    @Test
    void wechatProfitSharing() throws Exception {
        // Must run before the bill is paid, so that BYH exists and has current WeChat keys.
        byhMerchant();
        PayBill paid = wechatBarcodePaid("BYH", "0.10");
        // New account numbers on every run, so each receiver added below is new.
        String a = randomNumber("19");
        String b = randomNumber("19");
        for (String account : List.of(a, b)) {
            // The receiver goes as a JSON string inside the body, and the answer echoes it back.
            JSONObject added = postJson("/trade/addReceiver", Map.of("receiver", JSON.toJSONString(Map.of(
                    "type", "MERCHANT_ID", "account", account, "name", "receiver " + account, "relation_type", "PARTNER"))));
            assertEquals("1", added.getString("code"), added.toString());
            assertTrue(added.getJSONObject("data").getString("receiver").contains(account));
        }

        // Shared between the two receivers: recorded as processing (WeChat Pay accepted it).
        String outOrderNo = "PS" + unique();
        // Shares of 3 and 2 go to the two receivers, 5 in all; the receivers list is likewise a
        // JSON string.
        String receivers = JSON.toJSONString(List.of(
                Map.of("type", "MERCHANT_ID", "account", a, "amount", 3, "description", "to a"),
                Map.of("type", "MERCHANT_ID", "account", b, "amount", 2, "description", "to b")));
        JSONObject shared = postJson("/trade/multiProfitSharing",
                Map.of("transactionId", paid.getTradeNo(), "outOrderNo", outOrderNo, "receivers", receivers));
        assertEquals("FINISHED", shared.getJSONObject("data").getString("status"), shared.toString());
        ProfitSharingRecord record = profitSharingRecordMapper.selectOne(
                new QueryWrapper<ProfitSharingRecord>().eq("out_trade_no", outOrderNo));
        // The answer's status is FINISHED while the stored record holds status 2; both are
        // checked.
        assertEquals(2, record.getProfitSharingResultStatus());

        // The query by trade and order number lists both receivers.
        JSONObject query = postJson("/trade/profitSharingQuery", Map.of("transactionId", paid.getTradeNo(), "outOrderNo", outOrderNo));
        JSONArray results = query.getJSONObject("data").getJSONArray("receivers");
        assertEquals(2, results.size(), query.toString());
        assertEquals("SUCCESS", results.getJSONObject(0).getString("result"));

        // A return goes by a successful sharing record: one still processing has none.
        Map<String, Object> giveBack = new HashMap<>(Map.of("outOrderNo", outOrderNo, "returnAccount", a,
                "returnAmount", 2, "description", "back from a"));
        // Refused with code 0 while the sharing record still holds status 2.
        assertEquals("0", postJson("/trade/profitSharingReturn", giveBack).getString("code"));
        // Nothing in the program records a WeChat sharing as succeeded (the query above says it is):
        // marked here as that record would be.
        record.setProfitSharingResultStatus(1);
        profitSharingRecordMapper.updateById(record);
        giveBack.put("returnAccount", "1800000000");
        // With the record at status 1, an account other than the two receivers is still refused.
        assertEquals("0", postJson("/trade/profitSharingReturn", giveBack).getString("code"));
        giveBack.put("returnAccount", a);
        // The return to a is accepted, and the answer carries the out-return number that the next
        // query needs.
        JSONObject returned = postJson("/trade/profitSharingReturn", giveBack);
        assertEquals("1", returned.getString("code"), returned.toString());
        assertEquals("SUCCESS", returned.getJSONObject("data").getString("result"));
        String outReturnNo = returned.getJSONObject("data").getString("outReturnNo");
        // The newest record under the order number, by id, holds status 4 after the return.
        assertEquals(4, profitSharingRecordMapper.selectOne(new QueryWrapper<ProfitSharingRecord>()
                .eq("out_trade_no", outOrderNo).orderByDesc("id").last("limit 1")).getProfitSharingResultStatus());

        JSONObject returnQuery = postJson("/trade/profitSharingReturnQuery", Map.of("outOrderNo", outOrderNo, "outReturnNo", outReturnNo));
        // The return query reports the 2 given back.
        assertEquals(2, returnQuery.getJSONObject("data").getIntValue("returnAmount"), returnQuery.toString());

        // Finishing takes its own fresh order number and ends the first bill's sharing.
        JSONObject finished = postJson("/trade/profitSharingFinish", Map.of("transactionId", paid.getTradeNo(),
                "outOrderNo", "PF" + unique(), "description", "done"));
        assertEquals("FINISHED", finished.getJSONObject("data").getString("status"), finished.toString());

        // A single sharing of another bill (it finishes that bill's sharing at once).
        JSONObject single = postJson("/trade/profitSharing", Map.of("transactionId", wechatBarcodePaid("BYH", "0.10").getTradeNo(),
                "outOrderNo", "PS" + unique(), "receivers", JSON.toJSONString(List.of(
                        Map.of("type", "MERCHANT_ID", "account", b, "amount", 1, "description", "to b")))));
        // The single sharing of the second bill, 1 to b, answers FINISHED too.
        assertEquals("FINISHED", single.getJSONObject("data").getString("status"), single.toString());

        // Removal names the receiver by type and account only.
        JSONObject removed = postJson("/trade/removeReceiver", Map.of("receiver", JSON.toJSONString(Map.of("type", "MERCHANT_ID", "account", b))));
        assertEquals("1", removed.getString("code"), removed.toString());
    }

    @Test
    void sharingRules() throws Exception {
        // A fresh main-merchant code keeps the rule name and the rule list to this test.
        String merchant = "MM" + unique();
        JSONObject rule = new JSONObject();
        rule.put("mainMerchant", merchant);
        rule.put("mainMerchantName", "main " + merchant);
        rule.put("ruleName", "rule-" + merchant);
        rule.put("startType", 2);
        rule.put("rulesReqVOList", List.of(
                Map.of("accountId", "acc1-" + merchant, "accountName", "one", "allotAmtFen", 100, "channel", "WECHAT"),
                Map.of("accountId", "acc2-" + merchant, "accountName", "two", "allotAmtFen", 200, "channel", "WECHAT")));
        assertEquals("1", postJson("/rules/save", rule).getString("code"));
        // A name that stands already for the merchant is refused.
        assertEquals("0", postJson("/rules/save", rule).getString("code"));

        // Listing by the main merchant finds only the one rule saved, with the start type it was
        // saved with.
        JSONArray list = getParams("/rules/query_rules_all", "mainMerchant", merchant).getJSONArray("data");
        assertEquals(1, list.size());
        String ruleId = list.getJSONObject(0).getString("ruleId");
        assertEquals(2, list.getJSONObject(0).getIntValue("startType"));

        // The start type 1 is read back through query_rules, which also returns both lines.
        assertEquals("1", postJson("/rules/start", Map.of("mainMerchant", merchant, "ruleId", ruleId, "startType", 1)).getString("code"));
        JSONObject started = getParams("/rules/query_rules", "ruleId", ruleId).getJSONObject("data");
        assertEquals(1, started.getIntValue("startType"));
        assertEquals(2, started.getJSONArray("rulesReqVOList").size());

        // An update keeps the rule id; the old rows are closed and the new ones stand.
        rule.put("ruleId", ruleId);
        rule.put("ruleName", "rule2-" + merchant);
        rule.put("startType", 1);
        rule.put("rulesReqVOList", List.of(Map.of("accountId", "acc3-" + merchant, "allotAmtFen", 300, "channel", "WECHAT")));
        // The update is matched by ruleId and replaces the two lines with one, as the read below
        // shows.
        assertEquals("1", postJson("/rules/update", rule).getString("code"));
        JSONObject updated = getParams("/rules/query_rules", "ruleId", ruleId).getJSONObject("data");
        assertEquals("rule2-" + merchant, updated.getString("ruleName"));
        assertEquals(1, updated.getJSONArray("rulesReqVOList").size());
        // Updated again under its own name: that name is no clash.
        assertEquals("1", postJson("/rules/update", rule).getString("code"));

        // After deletion the merchant's rule list comes back as null data, not as an empty list.
        assertEquals("1", postJson("/rules/delete", Map.of("ruleId", ruleId)).getString("code"));
        assertNull(getParams("/rules/query_rules_all", "mainMerchant", merchant).get("data"));
    }

    @Test
    void sharingBindings() throws Exception {
        String merchant = "MM" + unique();
        for (String account : List.of("acc1-" + merchant, "acc2-" + merchant)) {
            Map<String, Object> bind = Map.of("mainMerchant", merchant, "mainMerchantName", "main " + merchant,
                    "accountId", account, "accountType", "MERCHANT_ID", "accountName", "name " + account,
                    "relationType", "PARTNER", "channel", "WECHAT");
            assertEquals("1", postJson("/bind/save", bind).getString("code"));
        }
        // Page 2 of size 1 holds the second binding saved, while total still counts both.
        JSONObject page = postJson("/bind/getBinds", Map.of("mainMerchant", merchant, "pageNum", 2, "pageSize", 1)).getJSONObject("data");
        assertEquals(2, page.getIntValue("total"));
        assertEquals(1, page.getJSONArray("content").size());
        assertEquals("acc2-" + merchant, page.getJSONArray("content").getJSONObject(0).getString("accountId"));

        JSONArray all = getParams("/bind/get_bind_list", "merchant", merchant).getJSONArray("data");
        assertEquals(2, all.size());
        JSONObject first = all.getJSONObject(0);
        // The update sends only the id and the new account name; the accountId read back stays the
        // same.
        assertEquals("1", postJson("/bind/update", Map.of("id", first.getLongValue("id"), "accountName", "renamed")).getString("code"));
        // Bindings are fetched by the bindCode the program gave them at save.
        JSONObject info = getParams("/bind/get_bind_info", "bindCode", first.getString("bindCode")).getJSONObject("data");
        assertEquals("renamed", info.getString("accountName"));
        assertEquals(first.getString("accountId"), info.getString("accountId"));

        // A code that no binding has: success without data.
        JSONObject unknown = getParams("/bind/get_bind_info", "bindCode", "nobind" + unique());
        assertEquals("1", unknown.getString("code"));
        assertNull(unknown.get("data"));

        // Deletion takes a JSON array of binding ids; the list then comes back empty rather than
        // null.
        assertEquals("1", postJson("/bind/deleteBind", List.of(first.getLongValue("id"), all.getJSONObject(1).getLongValue("id"))).getString("code"));
        assertEquals(0, getParams("/bind/get_bind_list", "merchant", merchant).getJSONArray("data").size());
    }

    // ---------------------------------------------------------------- fixtures

    /**
     * The merchant WxProfitSharingServiceImpl names, BYH: a ZWBY application of that code (its own
     * merchant) with WeChat keys of the stand-in's test merchant, made once and its keys renewed each run.
     */
    private void byhMerchant() throws Exception {
        // Only an active (status 1) merchant with code BYH counts; the application is saved only
        // when none exists, so later runs reuse it.
        QueryWrapper<PayMch> byCode = new QueryWrapper<PayMch>().eq("code", "BYH").eq("status", 1).last("limit 1");
        if (payMchMapper.selectOne(byCode) == null) {
            postJson("/apply/save_pay_apply", Map.of("applyName", "BYH", "applyCode", "BYH", "applyType", "ZWBY"));
        }
        // Read again, since the first lookup may have found nothing before the save.
        Long mchId = payMchMapper.selectOne(byCode).getId();
        Map<String, String> param = wechatTestKeys(testKey("wechat.mchId"));
        List<MchChan> rows = mchChanMapper.selectList(new QueryWrapper<MchChan>().eq("mch_id", mchId).eq("chan_id", wechatChanId()));
        // A MICROPAY row is saved only if BYH has none yet.
        if (rows.stream().noneMatch(row -> "MICROPAY".equals(row.getType()))) {
            saveWechatChannel("BYH", "MICROPAY", testKey("wechat.mchId"));
        }
        // The loop walks the rows read before any save above, putting the current test keys on
        // every row kept from earlier runs.
        for (MchChan row : rows) {
            postJson("/mchchan/update", Map.of("id", row.getId(), "wxPayParam", param));
        }
    }
}
