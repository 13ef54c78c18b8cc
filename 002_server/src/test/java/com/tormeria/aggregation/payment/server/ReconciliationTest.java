package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.aggregation.payment.common.model.ErrorBill;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.Reconciliation;
import com.tormeria.aggregation.payment.common.model.ReconciliationPolymerization;
import com.tormeria.aggregation.payment.server.mapper.ErrorBillMapper;
import com.tormeria.aggregation.payment.server.mapper.ReconciliationMapper;
import com.tormeria.aggregation.payment.server.mapper.ReconciliationPolymerizationMapper;
import com.tormeria.aggregation.payment.server.service.RedisTemplateService;
import com.tormeria.aggregation.payment.server.service.reconciliation.bo.ErrorBillBO;
import com.tormeria.aggregation.payment.server.task.ReconciliationTask;
import com.tormeria.aggregation.payment.server.utils.DateUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.AopTestUtils;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/**
 * J27-J30 from the program's start: a WeChat merchant pays three barcode orders and an Alipay
 * merchant one, at the gateway stand-in; then, through the program's mapper, one WeChat bill gets
 * another amount and one is set back to unpaid, so the channels' bills of the day hold a matching
 * pair, a different bill and a bill the platform lacks. The day's run (GET /reconciliation/test)
 * reconciles them once for all tests of this class. "The day" is the day of each bill's pay time as
 * the program stored it: WeChat's time_end (this machine's time), Alipay's gmt_payment (Beijing
 * time), the same clocks the stand-in's bills are cut by.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ReconciliationTest extends ApiTestBase {

    @Autowired
    private ErrorBillMapper errorBillMapper;
    @Autowired
    private ReconciliationMapper reconciliationMapper;
    @Autowired
    private ReconciliationPolymerizationMapper polymerizationMapper;
    @Autowired
    private ReconciliationTask reconciliationTask;
    @Autowired
    private RedisTemplateService redisTemplateService;

    private Receiver merchant;
    private String wxApply;
    private String wxMchId;
    private String wxDay;
    private PayBill matching;
    private PayBill otherAmount;
    private PayBill platformLacks;
    private String aliApply;
    private String aliDay;

    @BeforeAll
    void payAndRunTheDay() throws Exception {
        merchant = new Receiver(0);
        wxMchId = randomNumber("16");
        wxApply = wechatMerchant(wxMchId, "MICROPAY").getString("applyCode");
        matching = wechatBarcodePaid(wxApply, "0.10");
        otherAmount = wechatBarcodePaid(wxApply, "0.20");
        platformLacks = wechatBarcodePaid(wxApply, "0.30");
        otherAmount.setDealAmount(new BigDecimal("0.25"));
        payBillMapper.updateById(otherAmount);
        platformLacks.setStatus(1);
        platformLacks.setPayNotifyUrl(merchant.url());
        payBillMapper.updateById(platformLacks);
        wxDay = new SimpleDateFormat("yyyyMMdd").format(matching.getPayTime());

        // an app id of its own, so its Alipay bill is its own
        aliApply = newApply("ALIPAY").getString("applyCode");
        saveAlipayChannel(aliApply, "F2FPAY", randomNumber("2021"));
        aliDay = new SimpleDateFormat("yyyyMMdd").format(alipayPaidBill(aliApply).getPayTime());

        JSONObject run = getParams("/reconciliation/test", "billDates", String.join(",", new TreeSet<>(List.of(wxDay, aliDay))));
        assertEquals("1", run.getString("code"), run.toString());
    }

    @AfterAll
    void stopMerchant() {
        merchant.close();
    }

    /** J27 and its matching rules: a matching pair gives no error, a different or missing bill its error type. */
    @Test
    void dayRunMatchesChannelBillsAgainstPayBills() {
        Map<String, String> errors = errorBillMapper.selectList(new QueryWrapper<ErrorBill>().eq("apply_code", wxApply))
                .stream().collect(Collectors.toMap(ErrorBill::getChannelTradeNo, ErrorBill::getErrorType));
        assertEquals(Map.of(otherAmount.getTradeNo(), ErrorBillBO.BILL_NOT_MATCH,
                platformLacks.getTradeNo(), ErrorBillBO.PLATFORM_BILL_MISSING), errors);

        Reconciliation wx = reconciliations(wxApply, wxDay).get(0);
        assertEquals("FAIL", wx.getResults());
        assertEquals(2, wx.getErrorCount());
        assertEquals(3, wx.getChannelPayCount());
        assertEquals(2, wx.getPlatformPayCount());
        Reconciliation ali = reconciliations(aliApply, aliDay).get(0);
        assertEquals("SUCCESS", ali.getResults());
        assertEquals(1, ali.getChannelPayCount());
        assertEquals(0, errorBillMapper.selectCount(new QueryWrapper<ErrorBill>().eq("apply_code", aliApply)));
        // then the day's rows are copied into the aggregation table
        assertEquals(1, polymerizationMapper.selectCount(new QueryWrapper<ReconciliationPolymerization>()
                .eq("apply_code", wxApply).eq("batch_number", wx.getBatchNumber())));
    }

    /** J27 by the scheduler's entry: yesterday, under the Redis lock on the date; a run while it is held does nothing. */
    @Test
    void taskRunsYesterdayOnlyWhenTheDateIsNotLocked() throws Exception {
        String yesterday = DateUtils.getBeforeDay();
        long before = countOf(yesterday);
        assertTrue(redisTemplateService.addLock(yesterday, yesterday, 60));
        AopTestUtils.<ReconciliationTask>getTargetObject(reconciliationTask).run();
        assertTrue(redisTemplateService.hasKey(yesterday));
        assertEquals(before, countOf(yesterday));
        redisTemplateService.del(yesterday);

        reconciliationTask.run();
        waitFor(() -> countOf(yesterday) > before, 30);
        waitFor(() -> !redisTemplateService.hasKey(yesterday), 30);

        // the developers' trigger GET /testaaa runs any date without the lock
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -2);
        String twoDaysAgo = new SimpleDateFormat("yyyyMMdd").format(day.getTime());
        long earlier = countOf(twoDaysAgo);
        assertEquals(200, mockMvc.perform(get("/testaaa").param("beforeDate", twoDaysAgo)).andReturn().getResponse().getStatus());
        assertTrue(countOf(twoDaysAgo) > earlier);
    }

    /** J28: the results queried, read by id, exported; one merchant's day pulled again. */
    @Test
    void resultsQueriedExportedAndOneMerchantsDayPulledAgain() throws Exception {
        String day = DateUtils.strDate2StrDate(wxDay);
        JSONObject page = postJson("/reconciliation/getListByQuery", Map.of("pageNum", 1, "pageSize", 10,
                "applyCode", wxApply, "startDate", day, "endDate", day)).getJSONObject("data");
        assertEquals(1, page.getIntValue("total"), page.toString());
        JSONObject row = page.getJSONArray("records").getJSONObject(0);
        assertEquals("FAIL", row.getString("results"));
        assertEquals(day, row.getString("contrastDate"));
        JSONObject byId = getParams("/reconciliation/getById", "id", row.getString("id")).getJSONObject("data");
        assertEquals(row.getString("batchNumber"), byId.getString("batchNumber"));

        byte[] xlsx = download("/reconciliation/exportListByQuery", "applyCode", wxApply, "startDate", day, "endDate", day);
        try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            Sheet sheet = book.getSheetAt(0);
            assertEquals("对账批次编号", sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals(row.getString("batchNumber"), sheet.getRow(1).getCell(1).getStringCellValue());
            assertEquals("异常", sheet.getRow(1).getCell(3).getStringCellValue());
        }
        assertEquals("1", postJson("/reconciliation/system", Map.of()).getString("code"));

        Reconciliation first = reconciliations(aliApply, aliDay).get(0);
        JSONObject again = postJson("/reconciliation/reWriteBills", Map.of("billDate", DateUtils.strDate2StrDate(aliDay),
                "mchCode", aliApply, "plantform", "ALIPAY"));
        assertEquals("1", again.getString("code"), again.toString());
        assertEquals(0, reconciliationMapper.selectById(first.getId()).getStatus());
        Reconciliation pulled = reconciliations(aliApply, aliDay).get(0);
        assertTrue(pulled.getId() > first.getId());
        assertEquals("SUCCESS", pulled.getResults());
    }

    /** J29 (through LogAspect): error bills queried, exported, and one resolved, which fixes the pay bill and calls the merchant back. */
    @Test
    void errorBillsQueriedExportedAndResolved() throws Exception {
        JSONObject page = postJson("/errorBill/getByQuery", Map.of("pageNum", 1, "pageSize", 1, "applyCode", wxApply))
                .getJSONObject("data");
        assertEquals(2, page.getIntValue("total"), page.toString());
        assertEquals(1, page.getIntValue("current"));
        ErrorBill missing = errorBillMapper.selectOne(new QueryWrapper<ErrorBill>().eq("channel_trade_no", platformLacks.getTradeNo()));
        JSONArray batch = getParams("/errorBill/getByBatchNumber", "batchNumber", missing.getBatchNumber()).getJSONArray("data");
        assertEquals(2, batch.stream().filter(e -> wxApply.equals(((JSONObject) e).getString("applyCode"))).count());
        assertEquals(missing.getErrorNumber(), getParams("/errorBill/getById", "id", missing.getId().toString())
                .getJSONObject("data").getString("errorNumber"));
        byte[] xlsx = download("/errorBill/exportListByQuery", "applyCode", wxApply);
        assertTrue(xlsx.length > 4 && xlsx[0] == 'P' && xlsx[1] == 'K');

        int untreated = reconciliationMapper.getByBatchNumber(missing.getBatchNumber()).getUntreatedErrorCount();
        assertEquals("1", getParams("/errorBill/updateState", "id", missing.getId().toString(), "remake", "paid at WeChat")
                .getString("code"));
        assertEquals(1, errorBillMapper.selectById(missing.getId()).getProcessingState());
        assertEquals(untreated - 1, reconciliationMapper.getByBatchNumber(missing.getBatchNumber()).getUntreatedErrorCount());
        assertEquals(3, payBillMapper.selectById(platformLacks.getId()).getStatus());
        assertEquals(platformLacks.getDealTradeNo(), JSON.parseObject(merchant.next(30)).getString("dealTradeNo"));
    }

    /** J30: the day's channel bills by merchant number, the bill download (answers as the code does), the health check. */
    @Test
    void channelBillsByDateAndHealthCheck() throws Exception {
        JSONArray bills = getParams("/channel_bill/getBillsByDate", "contrastDate", wxDay, "merchantIds", wxMchId).getJSONArray("data");
        assertEquals(3, bills.size());
        assertTrue(bills.stream().anyMatch(b -> matching.getTradeNo().equals(((JSONObject) b).getString("transactionId"))));
        JSONObject download = postJson("/channel_bill/download_channel_bill", Map.of("applyCode", wxApply,
                "payChannel", "WECHAT", "billDate", wxDay));
        assertEquals("1", download.getString("code"));
        assertEquals("1", getParams("/trade/check_health").getString("code"));
    }

    // ---------------------------------------------------------------- fixtures

    /** The merchant's valid reconciliation rows of the day, newest first. */
    private List<Reconciliation> reconciliations(String applyCode, String day) {
        return reconciliationMapper.selectList(new QueryWrapper<Reconciliation>().eq("apply_code", applyCode)
                .eq("contrast_date", day).eq("status", 1).orderByDesc("id"));
    }

    private long countOf(String contrastDate) {
        return reconciliationMapper.selectCount(new QueryWrapper<Reconciliation>().eq("contrast_date", contrastDate));
    }

    private byte[] download(String url, String... keyValues) throws Exception {
        MockHttpServletResponse response = mockMvc.perform(withParams(get(url), keyValues)).andReturn().getResponse();
        assertTrue(response.getHeader("Content-Disposition").endsWith(".xlsx"), response.getHeader("Content-Disposition"));
        return response.getContentAsByteArray();
    }
}
