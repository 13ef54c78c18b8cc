package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.tormeria.aggregation.payment.common.model.AdditionRecord;
import com.tormeria.aggregation.payment.common.model.BatchAdditionBill;
import com.tormeria.aggregation.payment.common.model.MchChan;
import com.tormeria.aggregation.payment.common.model.PayIsvThird;
import com.tormeria.aggregation.payment.common.model.PayMchThird;
import com.tormeria.aggregation.payment.common.model.SharingRecord;
import com.tormeria.aggregation.payment.common.model.ThirdNotifyRecord;
import com.tormeria.aggregation.payment.server.mapper.AdditionRecordMapper;
import com.tormeria.aggregation.payment.server.mapper.BatchAdditionBillMapper;
import com.tormeria.aggregation.payment.server.mapper.MchChanMapper;
import com.tormeria.aggregation.payment.server.mapper.PayIsvThirdMapper;
import com.tormeria.aggregation.payment.server.mapper.PayMchThirdMapper;
import com.tormeria.aggregation.payment.server.mapper.SharingRecordMapper;
import com.tormeria.aggregation.payment.server.mapper.ThirdNotifyRecordMapper;
import com.tormeria.aggregation.payment.server.mybank.internal.util.MybankSignature;
import com.tormeria.aggregation.payment.server.service.RedisTemplateService;
import com.tormeria.aggregation.payment.server.task.ReconciliationTask;
import com.tormeria.aggregation.payment.server.utils.DateUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.AopTestUtils;

import javax.annotation.Resource;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * MyBank (网商银行) from the program's start, against the gateway stand-in's MyBank part
 * (stubs/gateway/MybankGateway.java) and the real SFTP server bin/services.sh starts: J32 the order
 * addition after a payment, J24 the share, J37 its notification through /mybank/notify, J15 the
 * share refund, J31 the daily bill upload, J13 with payChannel MYBANK.
 */
class MybankApiTest extends ApiTestBase {

    /** One service provider for every run, so the daily upload always makes one SFTP login. */
    private static final String ISV_ORG_ID = "ISVMYBANKTEST";

    @Value("${mybank.sftp.url}")
    private String sftpHost;
    @Value("${mybank.sftp.port}")
    private int sftpPort;
    @Autowired
    private MchChanMapper mchChanMapper;
    @Autowired
    private PayIsvThirdMapper payIsvThirdMapper;
    @Autowired
    private PayMchThirdMapper payMchThirdMapper;
    @Autowired
    private AdditionRecordMapper additionRecordMapper;
    @Autowired
    private SharingRecordMapper sharingRecordMapper;
    @Autowired
    private ThirdNotifyRecordMapper thirdNotifyRecordMapper;
    @Autowired
    private BatchAdditionBillMapper batchAdditionBillMapper;
    @Autowired
    private ReconciliationTask reconciliationTask;
    @Autowired
    private RedisTemplateService redisTemplateService;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Resource
    private RedisTemplate redisTemplate;

    /** J13: MybankTrade.createOrder answers null, so the endpoint answers an empty body. */
    @Test
    void createOrderWithMybankChannel() throws Exception {
        String applyCode = newApply("MYBANK").getString("applyCode");
        assertEquals("", content(post("/trade/create-order").contentType(MediaType.APPLICATION_JSON)
                .content(JSON.toJSONString(orderBody(applyCode, "MYBANK", "JSAPI", "OUT" + unique(), "1.00")))));
    }

    /** J32: after the payment callback the bill is paid to MyBank (bill.pay), tracked in addition_record. */
    @Test
    void additionAfterPayment() throws Exception {
        Paid paid = paidBill();
        AdditionRecord addition = additionRecordMapper.selectOneByOutTradeNoOrTradeNo(paid.outTradeNo);
        assertEquals(3, addition.getOrderStatus());
        assertEquals("MYBANK", addition.getType());
        assertTrue(addition.getTradeNo().startsWith("MYB"), addition.toString());
    }

    /**
     * J24, J37, J15: the share is sent and kept in flight in Redis; MyBank's result notification,
     * through the receiver, finishes it, calls the business URL, leaves Redis and is answered with a
     * signed reply; then the order's refund refunds the share.
     */
    @Test
    void shareNotifiedThenRefunded() throws Exception {
        Paid paid = paidBill();
        try (Receiver business = new Receiver(0)) {
            String shareNo = "SH" + unique();
            JSONObject answer = share(paid, shareNo, "0.30", business.url());
            assertEquals("PROCESSING", answer.getJSONObject("data").getString(shareNo), answer.toString());
            SharingRecord record = sharingRecordMapper.selectOneByShareTradeNo(shareNo);
            assertEquals(1, record.getShareStatus());
            assertEquals(paid.tradeNo, record.getTradeNo());
            assertNotNull(record.getThirdShareTradeNo());
            assertTrue(redisTemplate.opsForHash().hasKey(paid.outTradeNo, shareNo));

            String notification = gatewayJson("POST", "/mybank/test/share-notify?out_trade_no=" + shareNo).getString("notification");
            String reply = content(post("/mybank/notify").contentType(MediaType.APPLICATION_XML).content(notification));
            assertTrue(reply.contains("<ResultStatus>S</ResultStatus>"), reply);
            assertTrue(MybankSignature.verifyXml(reply, "response", paid.keys.getString("isvPublicKey")), reply);

            record = sharingRecordMapper.selectOneByShareTradeNo(shareNo);
            assertEquals(2, record.getShareStatus());
            assertEquals(1, record.getExecution());
            assertEquals(1, thirdNotifyRecordMapper.selectCount(new QueryWrapper<ThirdNotifyRecord>().eq("out_mark_id", shareNo)));
            JSONObject result = JSON.parseObject(business.next(5));
            assertEquals(shareNo, result.getString("outSharingNo"));
            assertEquals("SUCCESS", result.getString("status"));
            assertFalse(redisTemplate.opsForHash().hasKey(paid.outTradeNo, shareNo));

            JSONObject refund = postJson("/trade/refund", Map.of("applyCode", paid.applyCode, "mchCode", paid.applyCode,
                    "payChannel", "MYBANK", "outTradeNo", paid.outTradeNo, "refundAmount", "0.30",
                    "refundNotifyUrl", "http://127.0.0.1:1/refund"));
            assertEquals("1", refund.getString("code"), refund.toString());
            record = sharingRecordMapper.selectOneByShareTradeNo(shareNo);
            assertEquals(4, record.getShareStatus());
            assertNotNull(record.getRefundOutTradeNo());
        }
    }

    /** J24: while a share of the order is in flight, a second one is only queued, not sent to MyBank. */
    @Test
    void secondShareWhileOneInFlightNotSent() throws Exception {
        Paid paid = paidBill();
        String first = "SH" + unique();
        String second = "SH" + unique();
        share(paid, first, "0.30", "http://127.0.0.1:1/sharing");
        JSONObject answer = share(paid, second, "0.30", "http://127.0.0.1:1/sharing");
        assertEquals("PROCESSING", answer.getJSONObject("data").getString(second), answer.toString());
        assertEquals(1, sharingRecordMapper.selectOneByShareTradeNo(first).getShareStatus());
        SharingRecord queued = sharingRecordMapper.selectOneByShareTradeNo(second);
        assertEquals(0, queued.getShareStatus());
        assertNull(queued.getThirdShareTradeNo());
        redisTemplate.delete(paid.outTradeNo);
    }

    /** J24: a share MyBank refuses (more than the order) ends in error with MyBank's reason; no other row changes. */
    @Test
    void refusedShareEndsInError() throws Exception {
        Paid paid = paidBill();
        String shareNo = "SH" + unique();
        QueryWrapper<SharingRecord> inError = new QueryWrapper<SharingRecord>().eq("share_status", 3);
        long errorsBefore = sharingRecordMapper.selectCount(inError);
        JSONObject answer = share(paid, shareNo, "5.00", "http://127.0.0.1:1/sharing");
        assertEquals("FAIL", answer.getJSONObject("data").getString(shareNo), answer.toString());
        SharingRecord record = sharingRecordMapper.selectOneByShareTradeNo(shareNo);
        assertEquals(3, record.getShareStatus());
        assertEquals(1, record.getExecution());
        assertTrue(record.getFailReason().startsWith("shares would pass"), record.getFailReason());
        assertFalse(redisTemplate.opsForHash().hasKey(paid.outTradeNo, shareNo));
        assertEquals(errorsBefore + 1, sharingRecordMapper.selectCount(inError));
    }

    /** J37: a notification whose function no handler bears is not taken. */
    @Test
    void unknownNotificationNotTaken() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><document><request id=\"request\"><head>"
                + "<Function>ant.mybank.bkcloudfunds.unknown.notify</Function></head><body/></request></document>";
        assertEquals(404, mockMvc.perform(post("/mybank/notify").contentType(MediaType.APPLICATION_XML).content(xml))
                .andReturn().getResponse().getStatus());
    }

    /**
     * J31: the daily task uploads yesterday's trade detail file (an addition made yesterday) and the
     * finish file to the provider's SFTP directory, and records the batch.
     */
    @Test
    void dailyBillUploadedOverSftp() throws Exception {
        Paid paid = paidBill();
        jdbcTemplate.update("update addition_record set create_time = create_time - interval 1 day where out_trade_no = ?", paid.outTradeNo);
        String day = DateUtils.getBeforeDay();

        // a reconciliation of the same day still running does not hold the upload back
        redisTemplateService.addLock(day, day, 60);
        try {
            AopTestUtils.<ReconciliationTask>getTargetObject(reconciliationTask).runBkcloudBill();
        } finally {
            redisTemplateService.del(day);
        }
        // The task bean is @Async: the batch rows are written once both files are up.
        QueryWrapper<BatchAdditionBill> batchOfBill = new QueryWrapper<BatchAdditionBill>().eq("out_trade_no", paid.outTradeNo);
        waitFor(() -> batchAdditionBillMapper.selectCount(batchOfBill) > 0, 20);
        BatchAdditionBill batch = batchAdditionBillMapper.selectList(batchOfBill).get(0);
        assertEquals(day, batch.getBatchNo());
        assertEquals(ISV_ORG_ID, batch.getIsvOrgId());

        Session session = new JSch().getSession("mybank", sftpHost, sftpPort);
        session.setPassword("mybank");
        session.setConfig("StrictHostKeyChecking", "no");
        session.connect(10000);
        try {
            ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
            sftp.connect(10000);
            String dir = "/upload/" + ISV_ORG_ID + "/" + day + "/";
            ByteArrayOutputStream detail = new ByteArrayOutputStream();
            sftp.get(dir + "merchant_trade_detail_" + day + ".txt", detail);
            assertTrue(detail.toString(StandardCharsets.UTF_8).contains("," + paid.outTradeNo + ","), detail.toString(StandardCharsets.UTF_8));
            assertEquals(0, sftp.stat(dir + "finish_" + day + ".txt").getSize());
            sftp.disconnect();
        } finally {
            session.disconnect();
        }
    }

    // ---------------------------------------------------------------- fixtures

    /** A paid bill of a MYBANK application and what it was paid with. */
    private static final class Paid {
        String applyCode;
        String outTradeNo;
        String tradeNo;
        Long isvId;
        JSONObject keys;
    }

    /**
     * A MYBANK application with MyBank keys (the stand-in's test institution and bank keys) and an
     * Alipay channel; a JSAPI bill created through Alipay and paid through /test/call_back, whose
     * addition to MyBank is awaited.
     */
    private Paid paidBill() throws Exception {
        Paid paid = new Paid();
        paid.keys = gatewayJson("GET", "/mybank/test/keys");
        String appId = "MYBAPP" + unique();
        paid.isvId = provider(appId, paid.keys);
        paid.applyCode = newApply("MYBANK").getString("applyCode");
        saveAlipayChannel(paid.applyCode, "JSAPI", "2021000000000001");
        // The MyBank keys (MyBankConfigBO) have no field in /mchchan/save, so the row is written through the mapper.
        MchChan mybank = new MchChan();
        mybank.setMchCode(paid.applyCode);
        mybank.setMchName("mch-" + paid.applyCode);
        mybank.setChanCode("MYBANK");
        mybank.setType("JSAPI");
        mybank.setStatus(1);
        mybank.setMerchantsMark("MYBMCH" + unique());
        mybank.setParam(JSON.toJSONString(Map.of("appId", appId, "isvOrgId", ISV_ORG_ID,
                "privateKey", paid.keys.getString("isvPrivateKey"), "publicKey", paid.keys.getString("bankPublicKey"))));
        mchChanMapper.insert(mybank);

        paid.outTradeNo = "OUT" + unique();
        JSONObject created = createAlipayOrder(paid.applyCode, "JSAPI", paid.outTradeNo, null);
        assertEquals("1", created.getString("code"), created.toString());
        assertEquals("1", getParams("/test/call_back", "outTradeNo", paid.outTradeNo).getString("code"));
        long deadline = System.currentTimeMillis() + 10_000;
        AdditionRecord addition = additionRecordMapper.selectOneByOutTradeNoOrTradeNo(paid.outTradeNo);
        while ((addition == null || addition.getOrderStatus() == 1) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            addition = additionRecordMapper.selectOneByOutTradeNoOrTradeNo(paid.outTradeNo);
        }
        assertNotNull(addition, "no addition for " + paid.outTradeNo);
        paid.tradeNo = addition.getTradeNo();
        return paid;
    }

    /**
     * The service provider's row (pay_isv_third, which nothing in the program writes): this run's
     * app id and the stand-in's keys, and the SFTP login bin/services.sh made. Returns its id.
     */
    private Long provider(String appId, JSONObject keys) {
        PayIsvThird isv = payIsvThirdMapper.selectOne(new QueryWrapper<PayIsvThird>().eq("isv_org_id", ISV_ORG_ID).last("limit 1"));
        if (isv == null) {
            isv = new PayIsvThird();
        }
        isv.setIsvType("MYBANK");
        isv.setIsvName("mybank-test");
        isv.setIsvOrgId(ISV_ORG_ID);
        isv.setAppId(appId);
        isv.setPrivateKey(keys.getString("isvPrivateKey"));
        isv.setPublicKey(keys.getString("bankPublicKey"));
        isv.setSftpUserName("mybank");
        isv.setSftpPassword("mybank");
        isv.setStatus(1);
        if (isv.getId() == null) {
            payIsvThirdMapper.insert(isv);
        } else {
            payIsvThirdMapper.updateById(isv);
        }
        return isv.getId();
    }

    /** POST /profitSharing/hy_profitSharing: the amount of the order to a new receiver of the provider. */
    private JSONObject share(Paid paid, String shareNo, String amount, String notifyUrl) throws Exception {
        PayMchThird receiver = new PayMchThird();
        receiver.setMchName("receiver");
        receiver.setMchNum("RCV" + unique());
        receiver.setThirdType("MERCHANT");
        receiver.setMchType("MYBANK");
        receiver.setIsvId(paid.isvId);
        receiver.setStatus(1);
        payMchThirdMapper.insert(receiver);
        return postJson("/profitSharing/hy_profitSharing", Map.of("outTradeNo", paid.outTradeNo, "sharingNotifyUrl", notifyUrl,
                "profitSharingVOList", List.of(Map.of("outSharingNo", shareNo, "mchCode", receiver.getMchNum(),
                        "amount", amount, "purpose", "SETTLE"))));
    }
}
