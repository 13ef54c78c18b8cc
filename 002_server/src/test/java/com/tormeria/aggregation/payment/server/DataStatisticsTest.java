/*
 * Tests the nightly statistics job from stored bills to the query answer. Bills are written
 * straight into pay_bill through the mapper with a chosen channel, status and times.
 * DataStatisticsTask.run() is then called directly, and /pay_data_statistics/query is read back
 * for yesterday alone. Each test works on a fresh application code from newApply, so the counts it
 * checks are limited to that code's bills.
 */
package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.server.task.DataStatisticsTask;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** J12: the nightly statistics task (run as the scheduler runs it) and the statistics query. */
class DataStatisticsTest extends ApiTestBase {

    @Autowired
    private DataStatisticsTask dataStatisticsTask;

    /**
     * Computed once from the local clock; query sends it as both startTime and endTime, so the
     * answer covers a single day and the test expects a single row.
     */
    private final String yesterday = LocalDate.now().minusDays(1).toString();

    /**
     * Inserts one bill directly, skipping the order flow. A non-null refundTime also sets
     * refundAmount to the whole amount, so refund totals equal the bill amounts. The out trade
     * number takes unique() so repeated runs keep separate bills.
     */
    private void bill(String applyCode, String channel, int status, String amount, LocalDateTime payTime, LocalDateTime refundTime) {
        PayBill bill = new PayBill();
        bill.setOutTradeNo("ST" + unique());
        bill.setMchCode(applyCode);
        bill.setTradeChannel(channel);
        bill.setTradeType("JSAPI");
        bill.setStatus(status);
        bill.setOrderAmount(new BigDecimal(amount));
        bill.setDealAmount(new BigDecimal(amount));
        bill.setRefundAmount(refundTime == null ? null : new BigDecimal(amount));
        bill.setPayTime(Timestamp.valueOf(payTime));
        bill.setRefundTime(refundTime == null ? null : Timestamp.valueOf(refundTime));
        payBillMapper.insert(bill);
    }

    /**
     * Returns only the data object, which holds both the per-day rows under result and the summary
     * totals.
     */
    private JSONObject query(String applyCode) throws Exception {
        return postJson("/pay_data_statistics/query", Map.of("applyCode", applyCode, "startTime", yesterday, "endTime", yesterday))
                .getJSONObject("data");
    }

    @Test
    void yesterdaysBillsAreCountedPerChannel() throws Exception {
        String applyCode = newApply(null).getString("applyCode");
        LocalDateTime at10 = LocalDate.now().minusDays(1).atTime(10, 0);
        // Three status-3 WeChat bills of 10.00, paid at 10:00, 10:01 and 10:02 yesterday, make the
        // 3 WeChat payments and the 30.00 in payPrices.
        for (int i = 0; i < 3; i++) {
            bill(applyCode, "WECHAT", 3, "10.00", at10.plusMinutes(i), null);
        }
        // Paid at 08:00 and refunded at 10:00 yesterday with status 6: the one Alipay refund of
        // 5.00. The percentages 75.00 and 25.00 are 3 out of 4, the three WeChat payments set
        // against this single Alipay refund.
        bill(applyCode, "ALIPAY", 6, "5.00", at10.minusHours(2), at10);
        bill(applyCode, "ALIPAY", 4, "8.00", at10, null);        // failed: matched, not counted
        // at10.minusDays(2) falls two days before yesterday, outside the queried day, so its 99.00
        // appears in no total. payCount 5 counts the other five bills, including the status-4 one.
        bill(applyCode, "WECHAT", 3, "99.00", at10.minusDays(2), null); // another day

        // The task must run before the query so that yesterday's row exists.
        dataStatisticsTask.run();

        JSONObject data = query(applyCode);
        JSONArray rows = data.getJSONArray("result");
        assertEquals(1, rows.size());
        JSONObject row = rows.getJSONObject(0);
        assertEquals(yesterday, row.getString("dataTime"));
        assertEquals(5, row.getIntValue("payCount"));
        assertEquals(3, row.getIntValue("wechatPayCount"));
        assertEquals(1, row.getIntValue("aliRefundCount"));
        assertEquals(0, new BigDecimal("30.00").compareTo(row.getBigDecimal("payPrices")));
        assertEquals(0, new BigDecimal("5.00").compareTo(row.getBigDecimal("refundPrices")));
        assertEquals("75.00", row.getString("wechatPercentage"));
        assertEquals("25.00", row.getString("aliPercentage"));

        // Summary values are compared as strings, so their format is checked too: counts with no
        // decimals, amounts with two.
        assertEquals("3", data.getString("wechatSumPayNum"));
        assertEquals("0", data.getString("aliSumPayNum"));
        assertEquals("1", data.getString("aliSumRefundNum"));
        assertEquals("30.00", data.getString("wechatSumPayPrices"));
        assertEquals("5.00", data.getString("aliSumRefundPrices"));
        assertEquals("75.00", data.getString("wechatPercentage"));
        assertEquals("25.00", data.getString("aliPercentage"));
    }

    @Test
    void anEmptyDayGivesAZeroRow() throws Exception {
        String applyCode = newApply(null).getString("applyCode");

        // With no bills at all, the run still gives one row for the application, with zero counts
        // and 0.00 amounts.
        dataStatisticsTask.run();

        JSONObject data = query(applyCode);
        assertEquals(1, data.getJSONArray("result").size());
        assertEquals(0, data.getJSONArray("result").getJSONObject(0).getIntValue("payCount"));
        assertEquals("0", data.getString("wechatSumPayNum"));
        assertEquals("0", data.getString("aliSumRefundNum"));
        assertEquals("0.00", data.getString("wechatSumPayPrices"));
    }
}
