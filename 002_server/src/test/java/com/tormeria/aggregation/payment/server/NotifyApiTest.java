package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.vo.ResponseNotifyRestVo;
import com.tormeria.aggregation.payment.server.controller.TestController;
import com.tormeria.aggregation.payment.server.utils.SignUtil;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * J36 (channel notifications at /notify/{type}), J33 (the merchant's callback and its retries), J34
 * (order timeout), J35 (barcode polling) and J42 (/test/call_back), against the gateway stand-in's
 * WeChat Pay and Alipay parts; the merchant is a small HTTP receiver of this test. The program
 * listens on a real port here, the one it gives the channels to call back (remote.call.address).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class NotifyApiTest extends ApiTestBase {

    private static final int PORT = freePort();
    /** Still paying at first (USERPAYING), then paid. */
    private static final String STILL_PAYING = "180012345678901234";

    @DynamicPropertySource
    static void programAddress(DynamicPropertyRegistry registry) {
        registry.add("server.port", () -> PORT);
        registry.add("remote.call.address", () -> "http://127.0.0.1:" + PORT);
    }

    @Autowired
    private StringRedisTemplate redis;

    /**
     * J36 + J33: WeChat posts the payment result; the bill is paid and the merchant gets one signed
     * callback. The order's timeout key is gone, NATIVE (saved as JSAPI) as well.
     */
    @Test
    void wechatPaymentNotified() throws Exception {
        try (Receiver merchant = new Receiver(0)) {
            JSONObject apply = wechatMerchant();
            for (String payType : new String[] {"JSAPI", "NATIVE"}) {
                String outTradeNo = "OUT" + unique();
                assertEquals("1", createWechat(apply, payType, outTradeNo, null, merchant.url()).getString("code"));
                String dealTradeNo = bill(outTradeNo).getDealTradeNo();
                assertEquals(1, redis.keys(outTradeNo + "_*").size());

                HttpResponse<String> paid = callGateway("POST", "/wxpay/test/pay?out_trade_no=" + dealTradeNo);
                assertEquals(200, paid.statusCode(), paid.body());
                assertTrue(JSON.parseObject(paid.body()).getString("notify_answer").contains("SUCCESS"), paid.body());
                PayBill bill = bill(outTradeNo);
                assertEquals(3, bill.getStatus());
                assertNotNull(bill.getTradeNo());
                // Paid: the order's key is gone, so its timeout message will leave it alone.
                assertTrue(redis.keys(outTradeNo + "_*").isEmpty(), payType);

                ResponseNotifyRestVo callback = callback(merchant, 10);
                assertSigned(callback, apply);
                assertEquals(outTradeNo, callback.getOutTradeNo());
                assertEquals(bill.getTradeNo(), callback.getTradeNo());
                assertEquals("SUCCESS", callback.getResultCode());
                awaitRecord(dealTradeNo, 6);
                assertEquals(List.of(1, 2, 5, 6), results(dealTradeNo));
            }
            assertEquals(0, merchant.received.size());
        }
    }

    /** J36: each WeChat refund notification marks its own refund row refunded and calls the merchant back for it. */
    @Test
    void wechatRefundsNotifiedEachToItsRow() throws Exception {
        try (Receiver merchant = new Receiver(0)) {
            PayBill paid = wechatBarcodePaid(wechatMerchant().getString("applyCode"), "0.10");
            for (String amount : new String[] {"0.04", "0.06"}) {
                assertEquals("1", postJson("/trade/refund", Map.of("applyCode", paid.getMchCode(), "mchCode", paid.getMchCode(),
                        "payChannel", "WECHAT", "outTradeNo", paid.getOutTradeNo(), "dealTradeNo", paid.getDealTradeNo(),
                        "totalAmount", "0.10", "refundAmount", amount, "refundNotifyUrl", merchant.url())).getString("code"));
            }
            List<PayBill> rows = payBillMapper.selectList(new QueryWrapper<PayBill>().eq("out_trade_no", paid.getOutTradeNo()).orderByAsc("id"));
            assertEquals(2, rows.size());
            for (PayBill row : rows) {
                assertEquals(200, callGateway("POST", "/wxpay/test/refund-notify?out_refund_no=" + row.getOutRefundNo()).statusCode());
                assertEquals(6, payBillMapper.selectById(row.getId()).getStatus());
                assertEquals(0, row.getRefundAmount().compareTo(JSON.parseObject(merchant.next(10)).getBigDecimal("refundMoney")));
            }
            // WeChat sending a notice again does not refund the row twice.
            assertEquals(200, callGateway("POST", "/wxpay/test/refund-notify?out_refund_no=" + rows.get(0).getOutRefundNo()).statusCode());
            assertNull(merchant.received.poll(3, TimeUnit.SECONDS));
        }
    }

    /** J36: a forged Alipay notification is refused and changes nothing; Alipay's own one pays the bill. */
    @Test
    void alipayPaymentNotifiedAndForgeryRefused() throws Exception {
        try (Receiver merchant = new Receiver(0)) {
            JSONObject apply = newApply("ALIPAY");
            String applyCode = apply.getString("applyCode");
            saveAlipayChannel(applyCode, "F2FPRECREATE", "2021000000000001");
            String outTradeNo = "OUT" + unique();
            Map<String, Object> order = orderBody(applyCode, "ALIPAY", "F2FPRECREATE", outTradeNo, "0.10");
            order.put("payNotifyUrl", merchant.url());
            assertEquals("1", postJson("/trade/create-order", order).getString("code"));
            String dealTradeNo = bill(outTradeNo).getDealTradeNo();

            String forged = content(withParams(post("/notify/alipaynotify"), "out_trade_no", dealTradeNo, "trade_no", "2099" + unique(),
                    "trade_status", "TRADE_SUCCESS", "total_amount", "0.10", "gmt_payment", "2024-01-01 10:00:00",
                    "sign_type", "RSA2", "sign", "Zm9yZ2Vk"));
            assertEquals("failure", forged);
            assertEquals(1, bill(outTradeNo).getStatus());
            assertEquals(List.of(1), results(dealTradeNo));

            HttpResponse<String> paid = callGateway("POST", "/alipay/test/pay?out_trade_no=" + dealTradeNo);
            assertEquals(200, paid.statusCode(), paid.body());
            PayBill bill = bill(outTradeNo);
            assertEquals(3, bill.getStatus());
            ResponseNotifyRestVo callback = callback(merchant, 10);
            assertSigned(callback, apply);
            assertEquals(bill.getTradeNo(), callback.getTradeNo());
            awaitRecord(dealTradeNo, 6);
            assertEquals(0, merchant.received.size());
        }
    }

    /** J33: a merchant that does not answer SUCCESS is called again from the 15-second retry queue. */
    @Test
    void failedCallbackRetriedAfterFifteenSeconds() throws Exception {
        try (Receiver merchant = new Receiver(1)) {
            JSONObject apply = wechatMerchant();
            String outTradeNo = "OUT" + unique();
            assertEquals("1", createWechat(apply, "MICROPAY", outTradeNo, WECHAT_PAYS_AT_ONCE, merchant.url()).getString("code"));
            ResponseNotifyRestVo first = callback(merchant, 10);
            long firstAt = System.nanoTime();
            ResponseNotifyRestVo again = callback(merchant, 30);
            long seconds = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - firstAt);
            assertTrue(seconds >= 13, "retried after " + seconds + " s");
            assertEquals(first.getSign(), again.getSign());
            String dealTradeNo = bill(outTradeNo).getDealTradeNo();
            awaitRecord(dealTradeNo, 6);
            assertEquals(List.of(1, 2, 5, 6), results(dealTradeNo));
        }
    }

    /** J34: the timeout message of an order nobody paid closes it at the channel and drops its key. */
    @Test
    void unpaidOrderClosedByTimeout() throws Exception {
        JSONObject apply = wechatMerchant();
        String outTradeNo = "OUT" + unique();
        assertEquals("1", createWechat(apply, "JSAPI", outTradeNo, null, "http://127.0.0.1:1/pay").getString("code"));
        String redisKey = outTradeNo + "_JSAPI";
        assertTrue(redis.hasKey(redisKey));

        orderOverTime(redisKey, outTradeNo, "WECHAT");
        assertFalse(redis.hasKey(redisKey));
        // Closed at WeChat: it can no longer be paid.
        assertEquals(409, callGateway("POST", "/wxpay/test/pay?out_trade_no=" + bill(outTradeNo).getDealTradeNo()).statusCode());
        assertEquals(1, bill(outTradeNo).getStatus());
    }

    /** J35: a barcode payment still paying is polled through the queue until WeChat says it is paid. */
    @Test
    void payingBarcodePolledUntilPaid() throws Exception {
        try (Receiver merchant = new Receiver(0)) {
            JSONObject apply = wechatMerchant();
            String outTradeNo = "OUT" + unique();
            JSONObject paying = createWechat(apply, "MICROPAY", outTradeNo, STILL_PAYING, merchant.url());
            assertEquals("2", paying.getString("code"), paying.toString());
            assertEquals(1, bill(outTradeNo).getStatus());

            ResponseNotifyRestVo callback = callback(merchant, 30);
            assertSigned(callback, apply);
            PayBill bill = bill(outTradeNo);
            assertEquals(3, bill.getStatus());
            assertEquals(bill.getTradeNo(), callback.getTradeNo());
        }
    }

    /** J42: /test/call_back marks the bill paid and sends the merchant a signed success callback. */
    @Test
    void testCallBack() throws Exception {
        try (Receiver merchant = new Receiver(0)) {
            JSONObject apply = wechatMerchant();
            String outTradeNo = "OUT" + unique();
            createWechat(apply, "JSAPI", outTradeNo, null, merchant.url());

            assertEquals("1", getParams("/test/call_back", "outTradeNo", outTradeNo).getString("code"));
            ResponseNotifyRestVo callback = callback(merchant, 1);
            assertSigned(callback, apply);
            assertEquals("SUCCESS", callback.getReturnCode());
            PayBill bill = bill(outTradeNo);
            assertEquals(3, bill.getStatus());
            assertNotNull(bill.getTradeNo());
        }
        // Outside the test pay environment the trigger is not there at all.
        new ApplicationContextRunner().withPropertyValues("pay.bill.environment=prod").withUserConfiguration(TestController.class)
                .run(context -> assertFalse(context.containsBean("testController")));
    }

    // ---------------------------------------------------------------- fixtures

    /** A ZWBY application (its own merchant) with the stand-in's WeChat test keys for JSAPI and MICROPAY. */
    private JSONObject wechatMerchant() throws Exception {
        return wechatMerchant(testKey("wechat.mchId"), "JSAPI", "MICROPAY");
    }

    private JSONObject createWechat(JSONObject apply, String payType, String outTradeNo, String authCode, String notifyUrl)
            throws Exception {
        return createWechatOrder(apply.getString("applyCode"), payType, "0.10", outTradeNo, authCode, notifyUrl);
    }

    /** The merchant's next callback, waited for up to the seconds. */
    private static ResponseNotifyRestVo callback(Receiver merchant, int seconds) throws InterruptedException {
        return JSON.parseObject(merchant.next(seconds), ResponseNotifyRestVo.class);
    }

    /** The callback carries the sign the merchant recomputes with its application key. */
    private static void assertSigned(ResponseNotifyRestVo callback, JSONObject apply) {
        assertEquals(apply.getString("applyId"), callback.getApplyId());
        assertEquals(SignUtil.createSign(SignUtil.getKeyAndValue(callback), apply.getString("applyKey")), callback.getSign());
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
