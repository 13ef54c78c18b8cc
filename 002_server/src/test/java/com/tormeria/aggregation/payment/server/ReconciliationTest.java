package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.sun.net.httpserver.HttpServer;
import com.tormeria.aggregation.payment.common.model.ErrorBill;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.PayChan;
import com.tormeria.aggregation.payment.common.model.PayMch;
import com.tormeria.aggregation.payment.common.model.Reconciliation;
import com.tormeria.aggregation.payment.common.model.ReconciliationPolymerization;
import com.tormeria.aggregation.payment.server.mapper.ErrorBillMapper;
import com.tormeria.aggregation.payment.server.mapper.PayBillMapper;
import com.tormeria.aggregation.payment.server.mapper.PayChanMapper;
import com.tormeria.aggregation.payment.server.mapper.PayMchMapper;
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
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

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
    private PayBillMapper payBillMapper;
    @Autowired
    private PayMchMapper payMchMapper;
    @Autowired
    private PayChanMapper payChanMapper;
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
    @Value("${gateway.url}")
    private String gatewayUrl;

    private final BlockingQueue<String> callbacks = new LinkedBlockingQueue<>();
    private HttpServer merchant;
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
        merchant = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        merchant.createContext("/notify", exchange -> {
            callbacks.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "{\"code\":\"1\",\"msg\":\"ok\",\"data\":\"SUCCESS\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        merchant.start();

        wxMchId = "16" + (10000000 + ThreadLocalRandom.current().nextInt(90000000));
        wxApply = wechatMerchant(wxMchId);
        matching = micropay(wxApply, "0.10");
        otherAmount = micropay(wxApply, "0.20");
        platformLacks = micropay(wxApply, "0.30");
        otherAmount.setDealAmount(new BigDecimal("0.25"));
        payBillMapper.updateById(otherAmount);
        platformLacks.setStatus(1);
        platformLacks.setPayNotifyUrl("http://127.0.0.1:" + merchant.getAddress().getPort() + "/notify");
        payBillMapper.updateById(platformLacks);
        wxDay = new SimpleDateFormat("yyyyMMdd").format(matching.getPayTime());

        aliApply = alipayMerchant();
        aliDay = new SimpleDateFormat("yyyyMMdd").format(alipayPaid(aliApply).getPayTime());

        JSONObject run = getParams("/reconciliation/test", "billDates", String.join(",", new TreeSet<>(List.of(wxDay, aliDay))));
        assertEquals("1", run.getString("code"), run.toString());
    }

    @AfterAll
    void stopMerchant() {
        merchant.stop(0);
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
        reconciliationTask.run();
        waitFor(() -> !redisTemplateService.hasKey(yesterday));
        assertEquals(before, countOf(yesterday));

        reconciliationTask.run();
        waitFor(() -> countOf(yesterday) > before);
        waitFor(() -> !redisTemplateService.hasKey(yesterday));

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
        String callback = callbacks.poll(30, TimeUnit.SECONDS);
        assertNotNull(callback, "no callback reached the merchant");
        assertEquals(platformLacks.getDealTradeNo(), JSON.parseObject(callback).getString("dealTradeNo"));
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

    /** A ZWBY application (its own merchant) with WeChat barcode keys of the stand-in's test merchant, under its own merchant number. */
    private String wechatMerchant(String mchId) throws Exception {
        Properties keys = new Properties();
        Path file = Files.exists(Path.of("stubs/gateway/test-keys.properties"))
                ? Path.of("stubs/gateway/test-keys.properties") : Path.of("../stubs/gateway/test-keys.properties");
        try (Reader reader = Files.newBufferedReader(file)) {
            keys.load(reader);
        }
        String applyCode = newApply("ZWBY").getString("applyCode");
        Long payMchId = payMchMapper.selectOne(new QueryWrapper<PayMch>().eq("code", applyCode).last("limit 1")).getId();
        QueryWrapper<PayChan> wechat = new QueryWrapper<>(new PayChan());
        wechat.eq("code", "WECHAT").eq("status", 1).last("limit 1");
        if (payChanMapper.selectOne(wechat) == null) {
            postJson("/payChan/save", Map.of("name", "微信", "code", "WECHAT", "status", 1));
        }
        assertEquals("1", postJson("/mchchan/save", Map.of("mchId", payMchId, "mchName", "mch-" + applyCode,
                "mchCode", applyCode, "chanId", payChanMapper.selectOne(wechat).getId(), "chanCode", "WECHAT",
                "type", "MICROPAY", "wxPayParam", Map.of("appId", keys.getProperty("wechat.appId"), "mchAccount", mchId,
                        "mchPublicKey", keys.getProperty("wechat.mchKey")))).getString("code"));
        return applyCode;
    }

    /** A barcode payment the stand-in pays at once; its bill once the program has marked it paid. */
    private PayBill micropay(String applyCode, String amount) throws Exception {
        String outTradeNo = "OUT" + unique();
        JSONObject answer = postJson("/trade/create-order", Map.of("applyCode", applyCode, "mchCode", applyCode,
                "payChannel", "WECHAT", "payType", "MICROPAY", "serviceCode", "SVC", "outTradeNo", outTradeNo,
                "totalAmount", amount, "actuallyAmount", amount, "productInfo", "goods",
                "authCode", "134567890123456789"));
        assertEquals("1", answer.getString("code"), answer.toString());
        waitFor(() -> bill(outTradeNo).getStatus() == 3);
        return bill(outTradeNo);
    }

    /** An ALIPAY application with the stand-in's keys under an app id of its own, so its bill is its own. */
    private String alipayMerchant() throws Exception {
        JSONObject keys = gateway("GET", "/alipay/test/keys");
        String applyCode = newApply("ALIPAY").getString("applyCode");
        saveMchChan(applyCode, "ALIPAY", "F2FPAY", Map.of("appId", "2021" + (100000000 + ThreadLocalRandom.current().nextInt(900000000)),
                "appPrivateKey", keys.getString("appPrivateKey"), "mchPublicKey", keys.getString("alipayPublicKey")));
        return applyCode;
    }

    /** A barcode bill the stand-in pays at once, marked paid by Alipay's notification reaching /notify/alipaynotify. */
    private PayBill alipayPaid(String applyCode) throws Exception {
        String outTradeNo = "OUT" + unique();
        Map<String, Object> order = new HashMap<>(Map.of("applyCode", applyCode, "mchCode", applyCode,
                "payChannel", "ALIPAY", "payType", "F2FPAY", "serviceCode", "SVC", "outTradeNo", outTradeNo,
                "totalAmount", "1.00", "actuallyAmount", "1.00", "productInfo", "goods", "userSign", "2088000000000001"));
        order.put("authCode", "284567890123456789");
        assertEquals("1", postJson("/trade/create-order", order).getString("code"));
        JSONObject notification = gateway("POST", "/alipay/test/pay?notify_url=http://127.0.0.1:1/none&out_trade_no="
                + bill(outTradeNo).getDealTradeNo()).getJSONObject("notification");
        MockHttpServletRequestBuilder notify = post("/notify/alipaynotify");
        notification.forEach((k, v) -> notify.param(k, String.valueOf(v)));
        mockMvc.perform(notify);
        assertEquals(3, bill(outTradeNo).getStatus());
        return bill(outTradeNo);
    }

    private PayBill bill(String outTradeNo) {
        return payBillMapper.selectOne(new QueryWrapper<PayBill>().eq("out_trade_no", outTradeNo).orderByAsc("id").last("limit 1"));
    }

    /** The merchant's valid reconciliation rows of the day, newest first. */
    private List<Reconciliation> reconciliations(String applyCode, String day) {
        return reconciliationMapper.selectList(new QueryWrapper<Reconciliation>().eq("apply_code", applyCode)
                .eq("contrast_date", day).eq("status", 1).orderByDesc("id"));
    }

    private long countOf(String contrastDate) {
        return reconciliationMapper.selectCount(new QueryWrapper<Reconciliation>().eq("contrast_date", contrastDate));
    }

    private byte[] download(String url, String... keyValues) throws Exception {
        MockHttpServletRequestBuilder request = get(url);
        for (int i = 0; i < keyValues.length; i += 2) {
            request.param(keyValues[i], keyValues[i + 1]);
        }
        MockHttpServletResponse response = mockMvc.perform(request).andReturn().getResponse();
        assertTrue(response.getHeader("Content-Disposition").endsWith(".xlsx"), response.getHeader("Content-Disposition"));
        return response.getContentAsByteArray();
    }

    private JSONObject gateway(String method, String path) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(gatewayUrl + path))
                .method(method, HttpRequest.BodyPublishers.noBody()).build();
        return JSON.parseObject(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean(), "not reached in 30 s");
    }
}
