/*
 * Checks the pay-bill query endpoints against bills that the setup inserts straight through the
 * mapper. Before each test the setup registers over HTTP a merchant application, a channel, a
 * business callback and two channel ways, from which the detail and listing calls resolve names.
 * It then inserts a paid, a refunded, an unpaid and a ten-day-old paid bill for that merchant.
 * Every query filters on the merchant's code, so bills from other tests or runs never enter the
 * counts.
 */
package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.common.model.PayBill;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** J11: pay bill queries, on bills written through the program's mapper. */
class PayBillApiTest extends ApiTestBase {

    /**
     * A new value for each test instance, which JUnit by default creates per test method, so every
     * test gets its own merchant, channel and bill numbers.
     */
    private final String suffix = unique();
    private final String applyCode = "app" + suffix;
    private final String chanCode = "CH" + suffix;
    /**
     * The yyyy-MM-dd text of the day before today; the queries append 00:00:00 and 23:59:59 to it
     * to span that whole day.
     */
    private final String yesterday = LocalDate.now().minusDays(1).toString();
    private Long paidId;

    /**
     * Inserts one JSAPI bill for this test's merchant, channel and service, with the suffix
     * appended to the order number and equal order and deal amounts; a null pay time stays null,
     * and the returned entity carries the id the insert gave it.
     */
    private PayBill bill(String outTradeNo, int status, String amount, LocalDateTime payTime) {
        PayBill bill = new PayBill();
        bill.setOutTradeNo(outTradeNo + suffix);
        bill.setMchCode(applyCode);
        bill.setTradeChannel(chanCode);
        bill.setTradeType("JSAPI");
        bill.setServiceCode("svc" + suffix);
        bill.setStatus(status);
        bill.setOrderAmount(new BigDecimal(amount));
        bill.setDealAmount(new BigDecimal(amount));
        bill.setPayTime(payTime == null ? null : Timestamp.valueOf(payTime));
        payBillMapper.insert(bill);
        return bill;
    }

    @BeforeEach
    void merchantChannelAndBills() throws Exception {
        postJson("/apply/save_pay_apply", Map.of("applyName", "app " + suffix, "applyCode", applyCode, "applyType", "ZWBY"));
        postJson("/payChan/save", Map.of("name", "chan " + suffix, "code", chanCode, "status", 1));
        postJson("/payCallback/save", Map.of("mchCode", applyCode, "serviceCode", "svc" + suffix, "serviceName", "Clinic", "status", 1));
        for (String type : new String[]{"JSAPI", "NATIVE"}) {
            postJson("/mchchan/save", Map.of("mchCode", applyCode, "chanCode", chanCode, "type", type, "wxPayParam", Map.of()));
        }
        LocalDateTime yesterdayAt10 = LocalDate.now().minusDays(1).atTime(10, 0);
        paidId = bill("PAID", 3, "10.00", yesterdayAt10).getId();
        // The helper sets no refund time, so it is added with an update after the insert; pay at
        // 11:00 and refund at 12:00 both fall inside yesterday.
        PayBill refunded = bill("REFUNDED", 6, "5.50", yesterdayAt10.plusHours(1));
        refunded.setRefundTime(Timestamp.valueOf(yesterdayAt10.plusHours(2)));
        payBillMapper.updateById(refunded);
        bill("UNPAID", 1, "7.00", null);
        // Paid ten days before yesterday, so the status filters match it but any window over
        // yesterday drops it.
        bill("OLD", 3, "20.00", yesterdayAt10.minusDays(10));
    }

    private static List<String> outTradeNos(JSONObject page) {
        return page.getJSONArray("records").stream().map(o -> ((JSONObject) o).getString("outTradeNo"))
                .sorted().collect(Collectors.toList());
    }

    @Test
    void billsAreReadPagedQueriedAndTheirChannelsAndWaysListed() throws Exception {
        JSONObject detail = postParams("/payBill/getById", "id", paidId.toString()).getJSONObject("data");
        assertEquals("PAID" + suffix, detail.getString("outTradeNo"));
        assertEquals("app " + suffix, detail.getString("mchName"));
        assertEquals("Clinic", detail.getString("serviceName"));

        assertEquals(4, postJson("/payBill/getPage", Map.of("pageNum", 1, "pageSize", 10, "mchCode", applyCode))
                .getJSONObject("data").getIntValue("total"));
        // Status 3 keeps the two paid bills, OLD and PAID, and drops the bills of status 6 and 1.
        assertEquals(List.of("OLD" + suffix, "PAID" + suffix), outTradeNos(postJson("/payBill/getPage",
                Map.of("pageNum", 1, "pageSize", 10, "mchCode", applyCode, "status", 3)).getJSONObject("data")));

        JSONObject day = postJson("/payBill/query_pay_bill", Map.of("pageNum", 1, "pageSize", 10, "mchCode", applyCode,
                "timeType", 1, "startTime", yesterday + " 00:00:00", "endTime", yesterday + " 23:59:59")).getJSONObject("data");
        assertEquals(List.of("PAID" + suffix, "REFUNDED" + suffix), outTradeNos(day));
        // The day's sum is 10.00 + 5.50 = 15.50; compareTo is used because BigDecimal equals would
        // also compare scale.
        assertEquals(0, new BigDecimal("15.50").compareTo(day.getBigDecimal("ordersPrice")));
        assertEquals(List.of("UNPAID" + suffix), outTradeNos(postJson("/payBill/query_pay_bill",
                Map.of("pageNum", 1, "pageSize", 10, "mchCode", applyCode, "outTradeNo", "UNPAID" + suffix)).getJSONObject("data")));

        JSONArray channels = getParams("/payBill/query_pay_channel", "mchCode", applyCode).getJSONArray("data");
        // The list starts with an ALL entry ahead of the merchant's own channel, so the channel's
        // name is read at index 1.
        assertEquals(List.of("ALL", chanCode), channels.stream().map(o -> ((JSONObject) o).getString("chanCode")).collect(Collectors.toList()));
        assertEquals("chan " + suffix, channels.getJSONObject(1).getString("chanName"));
        JSONArray ways = getParams("/payBill/query_pay_way", "mchCode", applyCode, "chanCode", chanCode).getJSONArray("data");
        assertEquals(List.of("ALL", "JSAPI", "NATIVE"), ways.stream().map(o -> ((JSONObject) o).getString("wayCode")).sorted().collect(Collectors.toList()));
    }

    /** The order-number text is searched within the time window, not beside it. */
    @Test
    void orderNumberSearchKeepsToTheTimeWindow() throws Exception {
        // This bill's trade number equals the search text, but it was paid ten days ago, so only
        // the window keeps it out of the empty result.
        PayBill traded = bill("TRADED", 3, "1.00", LocalDate.now().minusDays(10).atTime(10, 0));
        traded.setTradeNo("T" + suffix);
        payBillMapper.updateById(traded);
        assertEquals(List.of(), outTradeNos(postJson("/payBill/query_pay_bill", Map.of("pageNum", 1, "pageSize", 10,
                "mchCode", applyCode, "outTradeNo", "T" + suffix, "timeType", 1,
                "startTime", yesterday + " 00:00:00", "endTime", yesterday + " 23:59:59")).getJSONObject("data")));
    }

    @Test
    void paidStatusFilterKeepsToTheTimeWindow() throws Exception {
        // Without a window, payStatus 8 returns the bills of status 3 and 6 and leaves out the
        // status 1 bill.
        assertEquals(List.of("OLD" + suffix, "PAID" + suffix, "REFUNDED" + suffix), outTradeNos(postJson("/payBill/query_pay_bill",
                Map.of("pageNum", 1, "pageSize", 10, "mchCode", applyCode, "payStatus", 8)).getJSONObject("data")));
        assertEquals(List.of("PAID" + suffix, "REFUNDED" + suffix), outTradeNos(postJson("/payBill/query_pay_bill",
                Map.of("pageNum", 1, "pageSize", 10, "mchCode", applyCode, "payStatus", 8, "timeType", 1,
                        "startTime", yesterday + " 00:00:00", "endTime", yesterday + " 23:59:59")).getJSONObject("data")));
        // A blank merchant code is refused with code 0.
        assertEquals("0", getParams("/payBill/query_pay_channel", "mchCode", " ").getString("code"));
    }
}
