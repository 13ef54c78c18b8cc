/*
 * Part of the gateway stand-in: a stand-in for the WeChat Pay v2 XML API (api.mch.weixin.qq.com), as
 * the server calls it through WxJava 4.4.0 (payBaseUrl = the setting wx.pay.baseUrl, which points
 * here: http://127.0.0.1:18080/wxpay) and through its own wxpay.WxPay (MICROPAY), plus the
 * notifications WeChat Pay posts back after a payment or a refund and the statement it serves. Not a
 * rebuild of WeChat Pay: each answer is built from the request's own values and the orders this
 * stand-in has answered, kept in memory (out_trade_no -> amount, state, transaction_id, refunds);
 * a restart forgets them.
 *
 * The merchant key: one for every merchant, wechat.mchKey in stubs/gateway/test-keys.properties
 * (read at start from the working directory, the project root, or from -Dgateway.testKeys=<file>);
 * the test merchant is saved through the program's /mchchan/save with that same key (param
 * mchPublicKey). Every answer and every payment notification is signed with it as WxJava checks
 * it: the non-empty fields but sign, sorted by name, k=v joined with &, then &key=<mchKey>; MD5, or
 * HMAC-SHA256 keyed with mchKey when the request's sign_type says HMAC-SHA256; upper-case hex.
 * Request signatures are checked the same way, but a mismatch is only logged (a hint that the
 * program's merchant key is not the test key), never refused.
 *
 * Each answer is <xml> with return_code SUCCESS and the request's appid, mch_id, sub_appid,
 * sub_mch_id and nonce_str echoed; result_code SUCCESS, or FAIL with err_code / err_code_des
 * where WeChat Pay would refuse (named below). Amounts are in fen, as in the request.
 *   POST /wxpay/pay/unifiedorder   {out_trade_no, total_fee, trade_type, body, attach, openid,
 *                                  notify_url, ...} -> prepay_id (wx + time + a digest of the order),
 *                                  trade_type; code_url (weixin://wxpay/bizpayurl?pr=...) for NATIVE,
 *                                  mweb_url for MWEB. The order waits for payment (NOTPAY); its
 *                                  notify_url is kept. An out_trade_no already known is ordered
 *                                  anew while it waits, refused once paid (ORDERPAID) or closed /
 *                                  revoked (ORDERCLOSED).
 *   POST /wxpay/pay/micropay       {out_trade_no, total_fee, auth_code, body, attach, ...}: the
 *                                  auth_code decides, for tests and tries:
 *                                  - starting with 1800: USERPAYING (result_code FAIL, err_code
 *                                    USERPAYING: the payer must still enter a password); the first
 *                                    order query after it answers USERPAYING, the next SUCCESS;
 *                                  - starting with 1801: USERPAYING, and stays so (order queries
 *                                    answer USERPAYING) until POST /wxpay/test/pay or a reverse;
 *                                  - any other (real ones are 18 digits starting 10 to 15): paid at
 *                                    once, SUCCESS with trade_type MICROPAY, transaction_id,
 *                                    time_end, openid, total_fee, cash_fee.
 *                                  Micropay has no notify_url, so no notification is posted for it.
 *   POST /wxpay/pay/orderquery     {out_trade_no | transaction_id} -> trade_state (NOTPAY, USERPAYING,
 *                                  SUCCESS, REFUND, CLOSED, REVOKED), trade_state_desc, total_fee,
 *                                  attach, trade_type; once paid also transaction_id, time_end,
 *                                  openid, cash_fee, bank_type. Unknown: ORDERNOTEXIST.
 *   POST /wxpay/pay/closeorder     {out_trade_no}: a waiting order becomes CLOSED (result_msg OK);
 *                                  a paid one is refused (ORDERPAID); unknown: ORDERNOTEXIST.
 *   POST /wxpay/secapi/pay/reverse {out_trade_no | transaction_id}: the order becomes REVOKED (a paid
 *                                  one counts as given back), recall N; unknown: ORDERNOTEXIST.
 *   POST /wxpay/secapi/pay/refund  {out_trade_no | transaction_id, out_refund_no, refund_fee,
 *                                  notify_url}: only a paid order (else TRADE_STATE_ERROR), at most
 *                                  what is left unrefunded (else ERROR); the order's trade_state
 *                                  becomes REFUND and the refund waits (PROCESSING) with its
 *                                  notify_url kept. -> refund_id, refund_fee, settlement_refund_fee,
 *                                  total_fee, cash_fee, transaction_id, out_trade_no. Repeating an
 *                                  out_refund_no answers the same refund.
 *   POST /wxpay/pay/refundquery    {out_refund_no | refund_id | out_trade_no | transaction_id} ->
 *                                  total_fee, cash_fee, refund_count and per refund n (from 0)
 *                                  out_refund_no_n, refund_id_n, refund_fee_n,
 *                                  settlement_refund_fee_n, refund_status_n (PROCESSING, then SUCCESS
 *                                  after /wxpay/test/refund-notify), refund_success_time_n,
 *                                  refund_channel_n, refund_recv_accout_n; none: REFUNDNOTEXIST.
 *   POST /wxpay/pay/downloadbill   {bill_date yyyyMMdd, bill_type ALL} -> text/plain, the statement
 *                                  of the orders of that mch_id (and sub_mch_id, when given) this
 *                                  stand-in answered as paid on that day, one row per payment with
 *                                  trade state SUCCESS (refunds get no rows), in WeChat Pay's CSV-like
 *                                  form as WxJava's WxPayBillResult parses it: a header line of the
 *                                  27 column names, rows whose fields each start with ` (交易时间
 *                                  yyyy-MM-dd HH:mm:ss, 公众账号ID, 商户号, 特约商户号, 设备号,
 *                                  微信订单号, 商户订单号, 用户标识, 交易类型, 交易状态, 付款银行,
 *                                  货币种类, 应结订单金额, 代金券金额, 微信退款单号 0, 商户退款单号 0,
 *                                  退款金额, 充值券退款金额, 退款类型, 退款状态, 商品名称, 商户数据包
 *                                  (the order's attach), 手续费 (0.6%, 5 decimals), 费率 0.60%,
 *                                  订单金额, 申请退款金额, 费率备注; amounts in yuan), then the
 *                                  总交易单数 summary line and its ` values. A day without payments
 *                                  answers the XML return_code FAIL, return_msg "No Bill Exist" (as
 *                                  WeChat Pay does); bill_type other than ALL is refused the same way.
 *
 * For tests and tries only (the real host has no such paths; there the payer pays in WeChat):
 *   POST /wxpay/test/pay?out_trade_no=...            marks the order paid (trade_state SUCCESS,
 *        transaction_id made up from the order, time_end now) and posts the payment notification,
 *        the signed payment-result XML (return_code, result_code SUCCESS, appid, mch_id, openid,
 *        trade_type, total_fee, cash_fee, transaction_id, out_trade_no, attach, time_end, ...), to
 *        the order's notify_url, as service/notify/WeChatNotify checks it. On an order already paid
 *        it posts the notification again. Answers JSON {out_trade_no, trade_state, transaction_id,
 *        notify_url, notify_answer}: 200, 404 for an unknown order, 409 for a closed / revoked one,
 *        502 when the notification could not be delivered (the order stays paid).
 *   POST /wxpay/test/refund-notify?out_refund_no=... marks the refund SUCCESS (success_time now) and
 *        posts the refund notification to the refund's notify_url: return_code SUCCESS, appid,
 *        mch_id, nonce_str and req_info, the <root> XML of transaction_id, out_trade_no, refund_id,
 *        out_refund_no, total_fee, settlement_total_fee, refund_fee, settlement_refund_fee,
 *        refund_status SUCCESS, success_time (yyyy-MM-dd HH:mm:ss), refund_recv_accout,
 *        refund_account, refund_request_source, AES/ECB/PKCS5Padding-encrypted with the lower-case
 *        hex MD5 of the merchant key and Base64-encoded, as WxJava decrypts it for
 *        service/notify/WechatRefund. Answers JSON as /wxpay/test/pay (404 for an unknown refund).
 *
 * The /secapi paths are plain HTTP here like the rest; WxJava still loads its client certificate
 * (keyPath, a PKCS12 whose password is the mch_id) before posting to them, so a test merchant
 * needs one (any key pair will do; it is never used over HTTP).
 *
 * The v2 request reading, answers and signing here (request, base, fail, reply, sign, serve) serve
 * WxProfitSharing.java too.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static gateway.Http.nz;
import static gateway.Keys.digits;
import static gateway.Keys.md5Hex;

final class WxPayV2 {

    private static final DateTimeFormatter TIME_END = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final DateTimeFormatter READABLE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Micropay auth_code prefixes, for tests and tries (see the header comment). */
    private static final String PAYING_THEN_PAID = "1800";
    private static final String PAYING_UNTIL_PAID = "1801";

    private static final String BILL_HEADER = "交易时间,公众账号ID,商户号,特约商户号,设备号,微信订单号,商户订单号,用户标识,"
            + "交易类型,交易状态,付款银行,货币种类,应结订单金额,代金券金额,微信退款单号,商户退款单号,退款金额,充值券退款金额,"
            + "退款类型,退款状态,商品名称,商户数据包,手续费,费率,订单金额,申请退款金额,费率备注";
    private static final String BILL_SUMMARY_HEADER = "总交易单数,应结订单总金额,退款总金额,充值券退款总金额,手续费总金额,订单总金额,申请退款总金额";
    private static final BigDecimal FEE_RATE = new BigDecimal("0.006");

    /** An order this stand-in answered (unified order or micropay). */
    private static final class Order {
        String appid;
        String mchId;
        String subAppId;
        String subMchId;
        String deviceInfo;
        String outTradeNo;
        String body;
        String attach;
        String tradeType;
        String openid;
        String notifyUrl;
        String signType;
        long totalFee;
        /** NOTPAY, USERPAYING, SUCCESS, REFUND, CLOSED or REVOKED. */
        String state = "NOTPAY";
        /** While USERPAYING: order queries still answered USERPAYING before it is paid; -1: never by itself. */
        int queriesBeforePaid = -1;
        String transactionId;
        LocalDateTime paidAt;
        long refunded;
    }

    /** A refund of an order. */
    private static final class Refund {
        Order order;
        String outRefundNo;
        String refundId;
        long refundFee;
        String notifyUrl;
        /** PROCESSING, then SUCCESS. */
        String status = "PROCESSING";
        LocalDateTime successAt;
    }

    private static final Object LOCK = new Object();
    /** Orders by out_trade_no; guarded by LOCK. */
    private static final Map<String, Order> ORDERS = new LinkedHashMap<>();
    /** Refunds by out_refund_no; guarded by LOCK. */
    private static final Map<String, Refund> REFUNDS = new LinkedHashMap<>();

    private static String mchKey = "";

    private WxPayV2() {
    }

    static void register(HttpServer server) {
        mchKey = Keys.testKey("wechat.mchKey");
        Http.route(server, "/wxpay/pay/unifiedorder", ex -> serve(ex, "request", LOCK, WxPayV2::unifiedOrder));
        Http.route(server, "/wxpay/pay/micropay", ex -> serve(ex, "request", LOCK, WxPayV2::micropay));
        Http.route(server, "/wxpay/pay/orderquery", ex -> serve(ex, "request", LOCK, WxPayV2::orderQuery));
        Http.route(server, "/wxpay/pay/closeorder", ex -> serve(ex, "request", LOCK, WxPayV2::closeOrder));
        Http.route(server, "/wxpay/secapi/pay/reverse", ex -> serve(ex, "request", LOCK, WxPayV2::reverse));
        Http.route(server, "/wxpay/secapi/pay/refund", ex -> serve(ex, "request", LOCK, WxPayV2::refund));
        Http.route(server, "/wxpay/pay/refundquery", ex -> serve(ex, "request", LOCK, WxPayV2::refundQuery));
        Http.route(server, "/wxpay/pay/downloadbill", WxPayV2::downloadBill);
        Http.route(server, "/wxpay/test/pay", WxPayV2::testPay);
        Http.route(server, "/wxpay/test/refund-notify", WxPayV2::testRefundNotify);
    }

    // ---- the API ----------------------------------------------------------------------------

    // Each of these answers one call, under LOCK (see serve).

    private static Map<String, String> unifiedOrder(Map<String, String> req) {
        Map<String, String> answer = refusal(req, ORDERS.get(req.get("out_trade_no")));
        if (answer == null) {
            Order order = newOrder(req, req.get("trade_type"));
            String prepayId = "wx" + LocalDateTime.now().format(TIME_END)
                    + md5Hex(order.mchId + "|" + order.outTradeNo + "|" + System.nanoTime()).substring(0, 20);
            answer = base(req);
            answer.put("device_info", order.deviceInfo);
            answer.put("trade_type", order.tradeType);
            answer.put("prepay_id", prepayId);
            if ("NATIVE".equals(order.tradeType)) {
                answer.put("code_url", "weixin://wxpay/bizpayurl?pr=" + md5Hex(prepayId).substring(0, 7));
            } else if ("MWEB".equals(order.tradeType)) {
                answer.put("mweb_url", "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=" + prepayId
                        + "&package=" + digits(prepayId, 10));
            }
            Http.log("wxpay: order " + order.outTradeNo + " (" + order.tradeType + ", " + order.totalFee
                    + " fen) waits for payment, prepay_id " + prepayId);
        }
        return answer;
    }

    private static Map<String, String> micropay(Map<String, String> req) {
        Map<String, String> answer = refusal(req, ORDERS.get(req.get("out_trade_no")));
        if (answer == null) {
            Order order = newOrder(req, "MICROPAY");
            String authCode = nz(req.get("auth_code"));
            if (authCode.startsWith(PAYING_THEN_PAID) || authCode.startsWith(PAYING_UNTIL_PAID)) {
                order.state = "USERPAYING";
                order.queriesBeforePaid = authCode.startsWith(PAYING_THEN_PAID) ? 1 : -1;
                answer = fail(req, "USERPAYING", "需要用户输入支付密码");
                Http.log("wxpay: micropay " + order.outTradeNo + " is USERPAYING (auth_code " + authCode + ")");
            } else {
                markPaid(order);
                answer = base(req);
                paidFields(answer, order);
            }
        }
        return answer;
    }

    private static Map<String, String> orderQuery(Map<String, String> req) {
        Order order = find(req);
        if (order == null) {
            return fail(req, "ORDERNOTEXIST", "订单不存在");
        }
        if ("USERPAYING".equals(order.state) && order.queriesBeforePaid >= 0) {
            if (order.queriesBeforePaid == 0) {
                markPaid(order);
            } else {
                order.queriesBeforePaid--;
            }
        }
        Map<String, String> answer = base(req);
        answer.put("device_info", order.deviceInfo);
        answer.put("out_trade_no", order.outTradeNo);
        answer.put("trade_type", order.tradeType);
        answer.put("trade_state", order.state);
        answer.put("trade_state_desc", stateDesc(order.state));
        answer.put("total_fee", String.valueOf(order.totalFee));
        answer.put("fee_type", "CNY");
        answer.put("attach", order.attach);
        if (order.paidAt != null) {
            paidFields(answer, order);
        }
        return answer;
    }

    private static Map<String, String> closeOrder(Map<String, String> req) {
        Order order = ORDERS.get(req.get("out_trade_no"));
        if (order == null) {
            return fail(req, "ORDERNOTEXIST", "订单不存在");
        } else if ("SUCCESS".equals(order.state) || "REFUND".equals(order.state)) {
            return fail(req, "ORDERPAID", "订单已支付，不能发起关单");
        }
        if (!"REVOKED".equals(order.state)) {
            order.state = "CLOSED";
        }
        Map<String, String> answer = base(req);
        answer.put("result_msg", "OK");
        Http.log("wxpay: order " + order.outTradeNo + " closed");
        return answer;
    }

    private static Map<String, String> reverse(Map<String, String> req) {
        Order order = find(req);
        if (order == null) {
            return fail(req, "ORDERNOTEXIST", "订单不存在");
        }
        order.state = "REVOKED";
        order.queriesBeforePaid = -1;
        Map<String, String> answer = base(req);
        answer.put("recall", "N");
        Http.log("wxpay: order " + order.outTradeNo + " revoked");
        return answer;
    }

    private static Map<String, String> refund(Map<String, String> req) {
        Refund refund = REFUNDS.get(req.get("out_refund_no"));
        Order order = refund != null ? refund.order : find(req);
        long refundFee = fen(req.get("refund_fee"));
        if (order == null) {
            return fail(req, "ORDERNOTEXIST", "订单不存在");
        } else if (refund == null && !"SUCCESS".equals(order.state) && !"REFUND".equals(order.state)) {
            return fail(req, "TRADE_STATE_ERROR", "订单状态错误");
        } else if (refund == null && refundFee > order.totalFee - order.refunded) {
            return fail(req, "ERROR", "申请退款金额超过订单可退金额");
        }
        if (refund == null) {
            refund = new Refund();
            refund.order = order;
            refund.outRefundNo = req.get("out_refund_no");
            refund.refundFee = refundFee;
            refund.notifyUrl = req.get("notify_url");
            refund.refundId = "50300" + LocalDate.now().format(DAY) + digits("refund|" + refund.outRefundNo, 16);
            REFUNDS.put(refund.outRefundNo, refund);
            order.refunded += refundFee;
            order.state = "REFUND";
            Http.log("wxpay: refund " + refund.outRefundNo + " of order " + order.outTradeNo + " (" + refundFee
                    + " fen) is PROCESSING");
        }
        Map<String, String> answer = base(req);
        answer.put("transaction_id", order.transactionId);
        answer.put("out_trade_no", order.outTradeNo);
        answer.put("out_refund_no", refund.outRefundNo);
        answer.put("refund_id", refund.refundId);
        answer.put("refund_fee", String.valueOf(refund.refundFee));
        answer.put("settlement_refund_fee", String.valueOf(refund.refundFee));
        answer.put("total_fee", String.valueOf(order.totalFee));
        answer.put("settlement_total_fee", String.valueOf(order.totalFee));
        answer.put("fee_type", "CNY");
        answer.put("cash_fee", String.valueOf(order.totalFee));
        answer.put("cash_refund_fee", String.valueOf(refund.refundFee));
        answer.put("refund_channel", "ORIGINAL");
        return answer;
    }

    private static Map<String, String> refundQuery(Map<String, String> req) {
        List<Refund> refunds = new ArrayList<>();
        if (!Http.isEmpty(req.get("out_refund_no")) || !Http.isEmpty(req.get("refund_id"))) {
            for (Refund refund : REFUNDS.values()) {
                if (refund.outRefundNo.equals(req.get("out_refund_no")) || refund.refundId.equals(req.get("refund_id"))) {
                    refunds.add(refund);
                }
            }
        } else {
            Order order = find(req);
            for (Refund refund : REFUNDS.values()) {
                if (refund.order == order) {
                    refunds.add(refund);
                }
            }
        }
        if (refunds.isEmpty()) {
            return fail(req, "REFUNDNOTEXIST", "退款订单查询失败");
        }
        Order order = refunds.get(0).order;
        Map<String, String> answer = base(req);
        answer.put("transaction_id", order.transactionId);
        answer.put("out_trade_no", order.outTradeNo);
        answer.put("total_fee", String.valueOf(order.totalFee));
        answer.put("settlement_total_fee", String.valueOf(order.totalFee));
        answer.put("fee_type", "CNY");
        answer.put("cash_fee", String.valueOf(order.totalFee));
        answer.put("refund_count", String.valueOf(refunds.size()));
        for (int n = 0; n < refunds.size(); n++) {
            Refund refund = refunds.get(n);
            answer.put("out_refund_no_" + n, refund.outRefundNo);
            answer.put("refund_id_" + n, refund.refundId);
            answer.put("refund_channel_" + n, "ORIGINAL");
            answer.put("refund_fee_" + n, String.valueOf(refund.refundFee));
            answer.put("settlement_refund_fee_" + n, String.valueOf(refund.refundFee));
            answer.put("refund_status_" + n, refund.status);
            answer.put("refund_account_" + n, "REFUND_SOURCE_RECHARGE_FUNDS");
            answer.put("refund_recv_accout_" + n, "支付用户的零钱");
            answer.put("refund_success_time_" + n, refund.successAt == null ? null : refund.successAt.format(READABLE));
        }
        return answer;
    }

    private static void downloadBill(HttpExchange ex) throws Exception {
        Map<String, String> req = request(ex, "request");
        String billDate = nz(req.get("bill_date")).replace("-", "");
        String billType = Http.isEmpty(req.get("bill_type")) ? "ALL" : req.get("bill_type");
        List<Order> paid = new ArrayList<>();
        synchronized (LOCK) {
            for (Order order : ORDERS.values()) {
                if (order.paidAt != null && order.paidAt.format(DAY).equals(billDate)
                        && nz(order.mchId).equals(nz(req.get("mch_id")))
                        && (Http.isEmpty(req.get("sub_mch_id")) || req.get("sub_mch_id").equals(order.subMchId))) {
                    paid.add(order);
                }
            }
        }
        if (!"ALL".equals(billType) || paid.isEmpty()) {
            Map<String, String> answer = new LinkedHashMap<>();
            answer.put("return_code", "FAIL");
            answer.put("return_msg", "ALL".equals(billType) ? "No Bill Exist"
                    : "invalid bill_type (the stand-in builds ALL statements only)");
            answer.put("error_code", "ALL".equals(billType) ? "20002" : "20001");
            Http.sendXml(ex, 200, Http.cdataXml(answer, "xml"));
            return;
        }
        paid.sort(Comparator.comparing((Order o) -> o.paidAt));
        StringBuilder sb = new StringBuilder(BILL_HEADER).append("\r\n");
        long total = 0;
        BigDecimal fees = BigDecimal.ZERO;
        for (Order order : paid) {
            BigDecimal fee = yuan(order.totalFee).multiply(FEE_RATE).setScale(5, RoundingMode.HALF_UP);
            total += order.totalFee;
            fees = fees.add(fee);
            String[] row = {order.paidAt.format(READABLE), order.appid, order.mchId, order.subMchId, order.deviceInfo,
                order.transactionId, order.outTradeNo, order.openid, order.tradeType, "SUCCESS", "OTHERS", "CNY",
                yuan(order.totalFee).toPlainString(), "0.00", "0", "0", "0.00", "0.00", "", "", order.body,
                order.attach, fee.toPlainString(), "0.60%", yuan(order.totalFee).toPlainString(), "0.00", ""};
            sb.append(billLine(row));
        }
        sb.append(BILL_SUMMARY_HEADER).append("\r\n");
        sb.append(billLine(new String[] {String.valueOf(paid.size()), yuan(total).toPlainString(), "0.00", "0.00",
            fees.toPlainString(), yuan(total).toPlainString(), "0.00"}));
        Http.log("wxpay: statement of " + req.get("mch_id") + " for " + billDate + ": " + paid.size() + " payment(s)");
        Http.send(ex, 200, "text/plain; charset=UTF-8", sb.toString());
    }

    // ---- for tests and tries ----------------------------------------------------------------

    private static void testPay(HttpExchange ex) throws Exception {
        String outTradeNo = Http.query(ex).get("out_trade_no");
        Map<String, String> notification;
        Order order;
        synchronized (LOCK) {
            order = outTradeNo == null ? null : ORDERS.get(outTradeNo);
            if (order == null) {
                Http.sendJson(ex, 404, Http.map("error", "no order " + outTradeNo));
                return;
            }
            if ("CLOSED".equals(order.state) || "REVOKED".equals(order.state)) {
                Http.sendJson(ex, 409, Http.map("error", "order " + outTradeNo + " is " + order.state));
                return;
            }
            if (order.paidAt == null) {
                markPaid(order);
            }
            notification = new LinkedHashMap<>();
            notification.put("return_code", "SUCCESS");
            notification.put("return_msg", "OK");
            notification.put("appid", order.appid);
            notification.put("mch_id", order.mchId);
            notification.put("sub_appid", order.subAppId);
            notification.put("sub_mch_id", order.subMchId);
            notification.put("nonce_str", nonce());
            notification.put("result_code", "SUCCESS");
            paidFields(notification, order);
            if ("HMAC-SHA256".equals(order.signType)) {
                notification.put("sign_type", order.signType);
            }
            notification.put("sign", sign(notification, order.signType));
        }
        notify(ex, order.notifyUrl, Http.cdataXml(notification, "xml"), Http.map("out_trade_no", order.outTradeNo,
                "trade_state", order.state, "transaction_id", order.transactionId, "notify_url", order.notifyUrl));
    }

    private static void testRefundNotify(HttpExchange ex) throws Exception {
        String outRefundNo = Http.query(ex).get("out_refund_no");
        Map<String, String> notification;
        Refund refund;
        synchronized (LOCK) {
            refund = outRefundNo == null ? null : REFUNDS.get(outRefundNo);
            if (refund == null) {
                Http.sendJson(ex, 404, Http.map("error", "no refund " + outRefundNo));
                return;
            }
            if (refund.successAt == null) {
                refund.status = "SUCCESS";
                refund.successAt = LocalDateTime.now();
            }
            Order order = refund.order;
            Map<String, String> info = new LinkedHashMap<>();
            info.put("transaction_id", order.transactionId);
            info.put("out_trade_no", order.outTradeNo);
            info.put("refund_id", refund.refundId);
            info.put("out_refund_no", refund.outRefundNo);
            info.put("total_fee", String.valueOf(order.totalFee));
            info.put("settlement_total_fee", String.valueOf(order.totalFee));
            info.put("refund_fee", String.valueOf(refund.refundFee));
            info.put("settlement_refund_fee", String.valueOf(refund.refundFee));
            info.put("refund_status", refund.status);
            info.put("success_time", refund.successAt.format(READABLE));
            info.put("refund_recv_accout", "支付用户的零钱");
            info.put("refund_account", "REFUND_SOURCE_RECHARGE_FUNDS");
            info.put("refund_request_source", "API");
            notification = new LinkedHashMap<>();
            notification.put("return_code", "SUCCESS");
            notification.put("appid", order.appid);
            notification.put("mch_id", order.mchId);
            notification.put("sub_appid", order.subAppId);
            notification.put("sub_mch_id", order.subMchId);
            notification.put("nonce_str", nonce());
            notification.put("req_info", encryptReqInfo(Http.cdataXml(info, "root")));
        }
        notify(ex, refund.notifyUrl, Http.cdataXml(notification, "xml"), Http.map("out_refund_no", refund.outRefundNo,
                "refund_id", refund.refundId, "refund_status", refund.status, "out_trade_no", refund.order.outTradeNo,
                "notify_url", refund.notifyUrl));
    }

    /** Posts a notification and answers the test call with what happened. */
    private static void notify(HttpExchange ex, String url, String xml, Map<String, Object> result) throws IOException {
        if (Http.isEmpty(url)) {
            result.put("notify_answer", null);
            result.put("notify_error", "no notify_url was given with the request");
            Http.sendJson(ex, 200, result);
            return;
        }
        try {
            Http.log("wxpay: notification to " + url + ": " + xml);
            result.put("notify_answer", Http.post(url, "text/xml; charset=UTF-8", xml));
            Http.sendJson(ex, 200, result);
        } catch (IOException | InterruptedException | IllegalArgumentException e) {
            result.put("notify_error", e.toString());
            Http.sendJson(ex, 502, result);
        }
    }

    // ---- orders -----------------------------------------------------------------------------

    /** The refusal of a new order under a known out_trade_no, or null when it may be ordered (anew). */
    private static Map<String, String> refusal(Map<String, String> req, Order known) {
        if (known == null) {
            return null;
        } else if ("SUCCESS".equals(known.state) || "REFUND".equals(known.state)) {
            return fail(req, "ORDERPAID", "该订单已支付");
        } else if ("CLOSED".equals(known.state) || "REVOKED".equals(known.state)) {
            return fail(req, "ORDERCLOSED", "该订单已关闭");
        }
        return null;
    }

    /** A new waiting order from the request's values, kept under its out_trade_no. */
    private static Order newOrder(Map<String, String> req, String tradeType) {
        Order order = new Order();
        order.appid = req.get("appid");
        order.mchId = req.get("mch_id");
        order.subAppId = req.get("sub_appid");
        order.subMchId = req.get("sub_mch_id");
        order.deviceInfo = req.get("device_info");
        order.outTradeNo = req.get("out_trade_no");
        order.body = req.get("body");
        order.attach = req.get("attach");
        order.tradeType = tradeType;
        order.notifyUrl = req.get("notify_url");
        order.signType = req.get("sign_type");
        order.totalFee = fen(req.get("total_fee"));
        order.openid = !Http.isEmpty(req.get("sub_openid")) ? req.get("sub_openid")
                : !Http.isEmpty(req.get("openid")) ? req.get("openid")
                : "oTest" + md5Hex("openid|" + order.appid + "|" + order.outTradeNo).substring(0, 23);
        ORDERS.put(order.outTradeNo, order);
        return order;
    }

    private static void markPaid(Order order) {
        order.state = "SUCCESS";
        order.queriesBeforePaid = -1;
        order.paidAt = LocalDateTime.now().withNano(0);
        order.transactionId = "4200" + digits("mch|" + order.mchId, 6) + order.paidAt.format(DAY)
                + digits("order|" + order.mchId + "|" + order.outTradeNo, 10);
        Http.log("wxpay: order " + order.outTradeNo + " paid, transaction_id " + order.transactionId);
    }

    /** The fields a paid order's answers and notification carry. */
    private static void paidFields(Map<String, String> map, Order order) {
        map.put("device_info", order.deviceInfo);
        map.put("openid", order.openid);
        map.put("is_subscribe", "N");
        map.put("trade_type", order.tradeType);
        map.put("bank_type", "OTHERS");
        map.put("total_fee", String.valueOf(order.totalFee));
        map.put("fee_type", "CNY");
        map.put("cash_fee", String.valueOf(order.totalFee));
        map.put("cash_fee_type", "CNY");
        map.put("transaction_id", order.transactionId);
        map.put("out_trade_no", order.outTradeNo);
        map.put("attach", order.attach);
        map.put("time_end", order.paidAt.format(TIME_END));
    }

    /** The order named by the request's out_trade_no, else by its transaction_id. */
    private static Order find(Map<String, String> req) {
        Order order = Http.isEmpty(req.get("out_trade_no")) ? null : ORDERS.get(req.get("out_trade_no"));
        if (order == null && !Http.isEmpty(req.get("transaction_id"))) {
            for (Order o : ORDERS.values()) {
                if (req.get("transaction_id").equals(o.transactionId)) {
                    return o;
                }
            }
        }
        return order;
    }

    private static String stateDesc(String state) {
        switch (state) {
            case "SUCCESS": return "支付成功";
            case "REFUND": return "转入退款";
            case "NOTPAY": return "订单未支付";
            case "CLOSED": return "订单已关闭";
            case "REVOKED": return "已撤销（付款码支付）";
            case "USERPAYING": return "需要用户输入支付密码";
            default: return state;
        }
    }

    // ---- requests and answers (WxProfitSharing.java's too) ----------------------------------

    /** One call's answer (before it is signed) from the request's fields. */
    interface Api {
        Map<String, String> answer(Map<String, String> req) throws Exception;
    }

    /** Reads the request (see request), answers it with api under lock, and replies the signed answer. */
    static void serve(HttpExchange ex, String what, Object lock, Api api) throws Exception {
        Map<String, String> req = request(ex, what);
        Map<String, String> answer;
        synchronized (lock) {
            answer = api.answer(req);
        }
        reply(ex, req, answer);
    }

    /** The request XML's fields; a signature that does not match the test key is logged ("wxpay: <what> sign ..."). */
    static Map<String, String> request(HttpExchange ex, String what) throws Exception {
        String body = Http.readBody(ex);
        Map<String, String> req = Http.xmlFields(body);
        String expected = sign(req, req.get("sign_type"));
        if (!expected.equals(req.get("sign"))) {
            Http.log("wxpay: " + what + " sign " + req.get("sign") + " is not the one made with wechat.mchKey (" + expected
                    + "): is the merchant set up with the test key? Request: " + body);
        }
        return req;
    }

    /** return_code SUCCESS, the request's ids and nonce echoed, result_code SUCCESS. */
    static Map<String, String> base(Map<String, String> req) {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("return_code", "SUCCESS");
        answer.put("return_msg", "OK");
        answer.put("appid", req.get("appid"));
        answer.put("mch_id", req.get("mch_id"));
        answer.put("sub_appid", req.get("sub_appid"));
        answer.put("sub_mch_id", req.get("sub_mch_id"));
        answer.put("nonce_str", req.get("nonce_str"));
        answer.put("result_code", "SUCCESS");
        return answer;
    }

    static Map<String, String> fail(Map<String, String> req, String errCode, String errCodeDes) {
        Map<String, String> answer = base(req);
        answer.put("result_code", "FAIL");
        answer.put("err_code", errCode);
        answer.put("err_code_des", errCodeDes);
        return answer;
    }

    /** Signs the answer with the test key (the request's sign_type) and sends it as XML. */
    static void reply(HttpExchange ex, Map<String, String> req, Map<String, String> answer) throws IOException {
        answer.put("sign", sign(answer, req.get("sign_type")));
        Http.sendXml(ex, 200, Http.cdataXml(answer, "xml"));
    }

    // ---- signing and encryption -------------------------------------------------------------

    /** WeChat Pay v2 signature with the test key: MD5, or HMAC-SHA256 when signType says so. */
    static String sign(Map<String, String> params, String signType) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(e.getKey()) && !Http.isEmpty(e.getValue())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("key=").append(mchKey);
        if ("HMAC-SHA256".equals(signType)) {
            return Keys.hmacSha256Hex(mchKey, sb.toString()).toUpperCase();
        }
        return md5Hex(sb.toString()).toUpperCase();
    }

    /** req_info of a refund notification: AES/ECB/PKCS5Padding with MD5(mchKey) (lower hex), Base64. */
    private static String encryptReqInfo(String plain) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        byte[] key = md5Hex(mchKey).getBytes(StandardCharsets.UTF_8);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    // ---- small helpers ----------------------------------------------------------------------

    private static String nonce() {
        return new BigInteger(128, RANDOM).toString(36);
    }

    private static long fen(String value) {
        return Http.isEmpty(value) ? 0 : Long.parseLong(value.trim());
    }

    private static BigDecimal yuan(long fen) {
        return BigDecimal.valueOf(fen, 2);
    }

    /** One statement line: each field prefixed with `, joined with commas (a ` in a value is dropped). */
    private static String billLine(String[] fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('`').append(nz(fields[i]).replace("`", "").replace("\r", " ").replace("\n", " "));
        }
        return sb.append("\r\n").toString();
    }
}
