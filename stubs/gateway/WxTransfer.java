/*
 * Part of the gateway stand-in: a stand-in for WeChat Pay's v2 enterprise payment to a user's
 * balance (企业付款到零钱, EntPay, api.mch.weixin.qq.com) and its query, as the server calls them
 * through WxJava 4.4.0's EntPayService (payBaseUrl = the setting wx.pay.baseUrl, which points here:
 * http://127.0.0.1:18080/wxpay). Not a rebuild of WeChat Pay: each answer is built from the
 * request's own values and the payments this stand-in has made, kept in memory by mchid and
 * partner_trade_no; a restart forgets them.
 *
 * WxJava posts both calls with its client certificate (keyPath, a PKCS12 whose password is the
 * mch_id); here they are plain HTTP like the rest. As WeChat Pay's, the answers carry no sign (WxJava
 * checks one only when present); request signatures are not checked. Each answer is <xml> with
 * return_code SUCCESS and result_code SUCCESS, or FAIL with err_code / err_code_des where WeChat Pay
 * would refuse (PARAM_ERROR for a missing or malformed field). Amounts are in fen; times Beijing time.
 *   POST /wxpay/mmpaymkttransfers/promotion/transfers {mch_appid, mchid, nonce_str,
 *        partner_trade_no, openid, check_name NO_CHECK | FORCE_CHECK, re_user_name (required with
 *        FORCE_CHECK), amount, desc, spbill_create_ip}: an amount under 30 fen is refused
 *        (AMOUNT_LIMIT). The payment is made at once -> mch_appid, mchid, nonce_str, device_info,
 *        partner_trade_no, payment_no, payment_time (yyyy-MM-dd HH:mm:ss). The same
 *        partner_trade_no again (same mchid) answers that payment again when openid and amount are
 *        the same, and is refused (PARAM_ERROR) when not.
 *   POST /wxpay/mmpaymkttransfers/gettransferinfo {appid, mch_id, nonce_str, partner_trade_no} ->
 *        partner_trade_no, appid, mch_id, detail_id (the payment_no), status SUCCESS, openid,
 *        transfer_name (re_user_name, when sent), payment_amount, transfer_time, payment_time, desc;
 *        unknown for that mch_id: NOT_FOUND.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class WxTransfer {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final long MIN_AMOUNT = 30;
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 1_000_000_000L * 1000);

    /** A payment this stand-in made. */
    private static final class Payment {
        String mchAppid;
        String mchid;
        String partnerTradeNo;
        String paymentNo;
        String openid;
        String userName;
        long amount;
        String desc;
        LocalDateTime time;
    }

    /** Payments by mchid + "|" + partner_trade_no; guarded by itself. */
    private static final Map<String, Payment> PAYMENTS = new LinkedHashMap<>();

    private WxTransfer() {
    }

    static void register(HttpServer server) {
        Http.route(server, "/wxpay/mmpaymkttransfers/promotion/transfers", WxTransfer::entPay);
        Http.route(server, "/wxpay/mmpaymkttransfers/gettransferinfo", WxTransfer::query);
    }

    private static void entPay(HttpExchange ex) throws Exception {
        Map<String, String> req = request(ex);
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("return_code", "SUCCESS");
        answer.put("return_msg", "");
        answer.put("mch_appid", req.get("mch_appid"));
        answer.put("mchid", req.get("mchid"));
        answer.put("device_info", req.get("device_info"));
        answer.put("nonce_str", req.get("nonce_str"));
        String refusal = entPayRefusal(req);
        if (refusal != null) {
            reply(ex, fail(answer, refusal.substring(0, refusal.indexOf(' ')), refusal.substring(refusal.indexOf(' ') + 1)));
            return;
        }
        long amount = Long.parseLong(req.get("amount"));
        String key = req.get("mchid") + "|" + req.get("partner_trade_no");
        Payment payment;
        synchronized (PAYMENTS) {
            payment = PAYMENTS.get(key);
            if (payment != null && (payment.amount != amount || !payment.openid.equals(req.get("openid")))) {
                reply(ex, fail(answer, "PARAM_ERROR", "商户订单号重复，但参数不一致"));
                return;
            }
            if (payment == null) {
                payment = new Payment();
                payment.mchAppid = req.get("mch_appid");
                payment.mchid = req.get("mchid");
                payment.partnerTradeNo = req.get("partner_trade_no");
                payment.openid = req.get("openid");
                payment.userName = req.get("re_user_name");
                payment.amount = amount;
                payment.desc = req.get("desc");
                payment.time = LocalDateTime.now(ZONE);
                payment.paymentNo = "10100" + DAY.format(payment.time) + String.format("%013d", SEQ.incrementAndGet() % 10_000_000_000_000L);
                PAYMENTS.put(key, payment);
                Http.log("wxpay: entpay " + payment.partnerTradeNo + " of " + amount + " fen to " + payment.openid
                        + " made, payment_no " + payment.paymentNo);
            }
        }
        answer.put("result_code", "SUCCESS");
        answer.put("partner_trade_no", payment.partnerTradeNo);
        answer.put("payment_no", payment.paymentNo);
        answer.put("payment_time", TIME.format(payment.time));
        reply(ex, answer);
    }

    /** "ERR_CODE description" when WeChat Pay would refuse the payment, else null. */
    private static String entPayRefusal(Map<String, String> req) {
        for (String field : new String[] {"mch_appid", "mchid", "partner_trade_no", "openid", "check_name", "amount", "desc"}) {
            if (Http.isEmpty(req.get(field))) {
                return "PARAM_ERROR 参数错误: " + field + " 不能为空";
            }
        }
        if (!req.get("amount").matches("[1-9]\\d{0,9}")) {
            return "PARAM_ERROR 参数错误: amount 不正确 " + req.get("amount");
        }
        if ("FORCE_CHECK".equals(req.get("check_name")) && Http.isEmpty(req.get("re_user_name"))) {
            return "PARAM_ERROR 参数错误: check_name 为 FORCE_CHECK 时 re_user_name 必填";
        }
        if (!"FORCE_CHECK".equals(req.get("check_name")) && !"NO_CHECK".equals(req.get("check_name"))) {
            return "PARAM_ERROR 参数错误: check_name 不正确 " + req.get("check_name");
        }
        if (Long.parseLong(req.get("amount")) < MIN_AMOUNT) {
            return "AMOUNT_LIMIT 付款金额不能小于最低限额";
        }
        return null;
    }

    private static void query(HttpExchange ex) throws Exception {
        Map<String, String> req = request(ex);
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("return_code", "SUCCESS");
        answer.put("return_msg", "OK");
        answer.put("appid", req.get("appid"));
        answer.put("mch_id", req.get("mch_id"));
        answer.put("nonce_str", req.get("nonce_str"));
        Payment payment;
        synchronized (PAYMENTS) {
            payment = PAYMENTS.get(req.get("mch_id") + "|" + req.get("partner_trade_no"));
        }
        if (payment == null) {
            reply(ex, fail(answer, "NOT_FOUND", "指定单号数据不存在"));
            return;
        }
        answer.put("result_code", "SUCCESS");
        answer.put("partner_trade_no", payment.partnerTradeNo);
        answer.put("detail_id", payment.paymentNo);
        answer.put("status", "SUCCESS");
        answer.put("openid", payment.openid);
        answer.put("transfer_name", payment.userName);
        answer.put("payment_amount", String.valueOf(payment.amount));
        answer.put("transfer_time", TIME.format(payment.time));
        answer.put("payment_time", TIME.format(payment.time));
        answer.put("desc", payment.desc);
        reply(ex, answer);
    }

    private static Map<String, String> fail(Map<String, String> answer, String errCode, String errCodeDes) {
        answer.put("result_code", "FAIL");
        answer.put("err_code", errCode);
        answer.put("err_code_des", errCodeDes);
        Http.log("wxpay: entpay refused: " + errCode + " " + errCodeDes);
        return answer;
    }

    /** The request XML's fields. */
    private static Map<String, String> request(HttpExchange ex) throws Exception {
        return Http.xmlFields(Http.readBody(ex));
    }

    /** The answer as <xml> without a sign. */
    private static void reply(HttpExchange ex, Map<String, String> answer) throws IOException {
        Http.sendXml(ex, 200, Http.cdataXml(answer, "xml"));
    }
}
