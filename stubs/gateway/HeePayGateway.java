/*
 * Part of the gateway stand-in: a stand-in for HeePay (汇元 / 汇付宝, pay.heemoney.com and
 * api.heemoney.com) as the server calls it through hypay.HyPayTrade, hypay.HyProfitSharing and
 * reconciliation.HeeMoney (the setting heepay.url points here: http://127.0.0.1:18080/heepay),
 * plus the payment notification HeePay posts back (service/notify/HyPay) and the merchant bill
 * report it serves. Not a rebuild of HeePay: each answer is built from the request's own values and
 * the orders this stand-in has answered, kept in memory (out_trade_no -> amount, state, hy_bill_no,
 * refunds, allotted amount); a restart forgets them. Times are this machine's local time, as the
 * program reads them (time_end yyyyMMddHHmmss). Amounts are in fen, as in the requests.
 *
 * The application key: one for every merchant, heepay.appKey in stubs/gateway/test-keys.properties
 * (read at start from the working directory, the project root, or -Dgateway.testKeys=<file>); the
 * test merchant saves it through the program's /mchchan/save as hyApplyKey (and as the relation's
 * hyApplyKey, /third_party_relation/save). Any app_id / mch_uid is answered; only the key is one.
 *
 * Each call is a JSON POST of the public parameters version, app_id, mch_uid, charset, timestamp,
 * sign_type, method, biz_content (the business fields as a JSON string) and sign: MD5 (upper-case
 * hex) of those eight sorted by name as k=v joined by &, then &key=<appKey>, as
 * HyPublicParameReqVO.createSign makes it. A missing parameter or a sign that does not match is
 * refused: return_code FAIL with return_msg. Otherwise return_code SUCCESS, return_msg SUCCESS, and
 * result_code SUCCESS, or FAIL with error_code / error_msg where HeePay would refuse (named below).
 * Every answer is signed the same way over its non-empty fields but sign (sorted, k=v&...&key=).
 *   POST /heepay/v1/ApplyPay        heemoney.pay.applypay {out_trade_no, subject, total_fee,
 *                                   channel_type, attach, pay_option, notify_url, ...} -> hy_bill_no,
 *                                   hy_pay_id, channel_type, subject, total_fee, attach, and code_url,
 *                                   hy_pay_url, hy_js_auth_pay_url (all this stand-in's cashier page
 *                                   GET /heepay/cashier/<hy_bill_no>, whose button pays through
 *                                   /heepay/test/pay). The order waits (trade_status NOTPAY) with its
 *                                   notify_url kept. A missing out_trade_no, channel_type or
 *                                   total_fee <= 0: PARAM_ERROR. An out_trade_no already known is
 *                                   answered again while it waits (same hy_bill_no), ORDER_PAID once
 *                                   paid.
 *   POST /heepay/v1/DirectPay       heemoney.pay.directpay (barcode) {out_trade_no, total_fee,
 *                                   auth_bar_code, channel_type, ...}: paid at once (no notification)
 *                                   -> the order's fields as payquery answers them; PARAM_ERROR without
 *                                   auth_bar_code.
 *   POST /heepay/v1/payquery        heemoney.pay.query {hy_bill_no | out_trade_no} -> subject,
 *                                   out_trade_no, hy_bill_no, channel_type, trade_status (NOTPAY,
 *                                   SUCCESS), total_fee, real_fee, attach, pay_option, meta_option;
 *                                   once paid channel_trade_no, time_end. Unknown: ORDER_NOT_EXIST.
 *   POST /heepay/v1/refund          heemoney.pay.refund {out_trade_no | hy_bill_no, out_refund_no,
 *                                   total_fee, refund_fee}: only a paid order (ORDER_NOT_PAID), at
 *                                   most what is neither refunded nor allotted away by a split
 *                                   (REFUND_FEE_INVALID); -> hy_refund_no, channel_refund_no,
 *                                   out_refund_no, total_fee, real_fee, refund_fee, real_refund_fee.
 *                                   The refund is done at once (there is no refund notification).
 *                                   Repeating an out_refund_no answers the same refund.
 *   POST /heepay/v1/GuaranteeAllot  the split account of a paid order (ORDER_NOT_EXIST,
 *                                   ORDER_NOT_PAID), by method:
 *     heemoney.guaranteeallot.query          {hy_bill_no, out_trade_no} -> allot_data, a JSON
 *                                   string {"remain_amt_fen": what is neither refunded nor allotted,
 *                                   "allot_amt_fen": what is allotted}
 *     heemoney.guaranteeallot.submit         {hy_bill_no, out_trade_no, allot_data: a JSON string
 *                                   [{login_account, allot_amt_fen}, ...]} -> allot_amt_fen (the sum
 *                                   allotted now); an empty list or a blank account: PARAM_ERROR; a
 *                                   sum above remain_amt_fen: ALLOT_AMT_INVALID
 *     heemoney.guaranteeallot.refund.submit  {hy_bill_no, out_trade_no, batch_no, allot_data}: all
 *                                   that was allotted comes back to the order -> total_fee (the amount
 *                                   returned); nothing allotted: NO_ALLOT_DATA
 *   POST /heepay/v1/MerchBillReport heemoney.bill.download {begin_time, end_time, bill_type} -> url
 *                                   http://<host>/heepay/bill/<mch_uid>/<yyyyMMdd>.zip for the day of
 *                                   begin_time (yyyy-MM-dd HH:mm:ss or yyyyMMddHHmmss); bill_type is
 *                                   not looked at.
 *
 * GET /heepay/bill/<mch_uid>/<yyyyMMdd>.zip: the day's bill of that mch_uid, a zip of two CSV files
 * in GBK, each a header line then one line per bill, amounts in yuan, times yyyy-MM-dd HH:mm:ss, in
 * the columns reconciliation.HeeMoney reads:
 *   01_<mch_uid>_<yyyyMMdd>.csv  the orders this stand-in answered as paid that day: 汇元交易号,
 *       商户订单号, 支付渠道 (微信 / 支付宝 from channel_type WX_* / ALI_*), 商户UID, 商户名称 (the
 *       mch_uid), 订单金额, 实收金额, 交易状态 (支付成功), 结算金额, 下单时间, 支付时间
 *   10_<mch_uid>_<yyyyMMdd>.csv  the refunds made that day: 汇元交易号, 汇元退款单号, 商户退款单号,
 *       商户订单号, 商户UID, 商户名称, 订单金额, 申请退款金额, 实退金额, 支付渠道, 退款状态 (退款成功),
 *       申请时间, 退款时间
 *
 * For tests and tries only (HeePay itself has the payer pay in WeChat or Alipay and posts its
 * notification on its own):
 *   POST /heepay/test/pay?out_trade_no=...[&notify_url=...]  marks a waiting order paid
 *        (trade_status SUCCESS, channel_trade_no made up, time_end now; a paid one stays as it is)
 *        and posts the payment notification as JSON to notify_url if given, else to the order's
 *        notify_url: version, app_id, mch_uid, subject, out_trade_no, hy_bill_no, channel_type,
 *        channel_trade_no, total_fee, real_fee, trade_status, time_end, attach, pay_option (each a
 *        string, "" when the order has none) and sign, the MD5 of those fourteen sorted by name
 *        (k=v&...&key=<appKey>, empty values included), upper-case, as notify/HyPay.createSign
 *        checks it. Answers JSON {out_trade_no, hy_bill_no, trade_status, notify_url, notify_answer
 *        or notify_error, notification}; 404 for an unknown order.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import static gateway.Http.nz;

final class HeePayGateway {

    private static final DateTimeFormatter TIME_END = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final Charset GBK = Charset.forName("GBK");
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 1_000_000L * 1000);

    private static final String SUCCESS = "SUCCESS";
    private static final String FAIL = "FAIL";
    private static final String NOTPAY = "NOTPAY";

    /** The public parameters HyPublicParameReqVO.createSign signs. */
    private static final String[] PUBLIC = {
        "app_id", "biz_content", "charset", "mch_uid", "method", "sign_type", "timestamp", "version",
    };

    /** The fields of the payment notification, sorted, as notify/HyPay.createSign checks them. */
    private static final String[] NOTIFY = {
        "app_id", "attach", "channel_trade_no", "channel_type", "hy_bill_no", "mch_uid", "out_trade_no",
        "pay_option", "real_fee", "subject", "time_end", "total_fee", "trade_status", "version",
    };

    private static final class Refund {
        String outRefundNo;
        String hyRefundNo;
        long fee;
        LocalDateTime time;
    }

    /** An order as this stand-in answered it. Changed only under LOCK. */
    private static final class Order {
        String appId;
        String mchUid;
        String outTradeNo;
        String hyBillNo;
        String hyPayId;
        String subject;
        long totalFee;
        String channelType;
        String attach;
        String payOption;
        String metaOption;
        String notifyUrl;
        String status = NOTPAY;
        String channelTradeNo;
        LocalDateTime created = LocalDateTime.now();
        LocalDateTime paid;
        long allotted;
        final List<Refund> refunds = new ArrayList<>();

        long refunded() {
            long sum = 0;
            for (Refund r : refunds) {
                sum += r.fee;
            }
            return sum;
        }

        long remain() {
            return totalFee - refunded() - allotted;
        }
    }

    private static final Object LOCK = new Object();
    private static final Map<String, Order> BY_OUT_TRADE_NO = new LinkedHashMap<>();
    private static final Map<String, Order> BY_HY_BILL_NO = new LinkedHashMap<>();

    private static String appKey = "";

    private HeePayGateway() {
    }

    static void register(HttpServer server) {
        appKey = Keys.testKey("heepay.appKey");
        Http.route(server, "/heepay/v1/", HeePayGateway::api);
        Http.route(server, "/heepay/bill/", HeePayGateway::bill);
        Http.route(server, "/heepay/cashier/", HeePayGateway::cashier);
        Http.route(server, "/heepay/test/pay", HeePayGateway::testPay);
    }

    // ---- the API ----------------------------------------------------------------------------

    private static void api(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().substring("/heepay/v1/".length());
        Map<String, Object> body = Http.jsonBody(ex);
        Map<String, String> req = new TreeMap<>();
        for (Map.Entry<String, Object> e : body.entrySet()) {
            req.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
        for (String name : PUBLIC) {
            if (Http.isEmpty(req.get(name))) {
                reply(ex, refused("缺少公共参数 " + name));
                return;
            }
        }
        StringBuilder content = new StringBuilder();
        for (String name : PUBLIC) {
            content.append(name).append('=').append(req.get(name)).append('&');
        }
        if (!md5Upper(content.append("key=").append(appKey).toString()).equals(req.get("sign"))) {
            Http.log("heepay: sign mismatch (is the merchant's hyApplyKey heepay.appKey?) for " + req.get("method"));
            reply(ex, refused("签名验证失败"));
            return;
        }
        Object parsed = Http.parseJson(req.get("biz_content"));
        Map<String, String> biz = new LinkedHashMap<>();
        if (parsed instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) parsed).entrySet()) {
                biz.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        String method = req.get("method");
        Map<String, Object> answer;
        synchronized (LOCK) {
            if (path.equals("ApplyPay") && method.equals("heemoney.pay.applypay")) {
                answer = applyPay(ex, req, biz);
            } else if (path.equals("DirectPay") && method.equals("heemoney.pay.directpay")) {
                answer = directPay(req, biz);
            } else if (path.equals("payquery") && method.equals("heemoney.pay.query")) {
                Order order = find(biz);
                answer = order == null ? fail(req, "ORDER_NOT_EXIST", "订单不存在") : orderFields(req, order);
            } else if (path.equals("refund") && method.equals("heemoney.pay.refund")) {
                answer = refund(req, biz);
            } else if (path.equals("GuaranteeAllot") && method.startsWith("heemoney.guaranteeallot.")) {
                answer = allot(req, biz, method);
            } else if (path.equals("MerchBillReport") && method.equals("heemoney.bill.download")) {
                answer = billReport(ex, req, biz);
            } else {
                answer = refused("不支持的接口 " + method + " (" + path + ")");
            }
        }
        reply(ex, answer);
    }

    private static Map<String, Object> applyPay(HttpExchange ex, Map<String, String> req, Map<String, String> biz) {
        long totalFee = fen(biz.get("total_fee"));
        if (Http.isEmpty(biz.get("out_trade_no")) || Http.isEmpty(biz.get("channel_type")) || totalFee <= 0) {
            return fail(req, "PARAM_ERROR", "out_trade_no、channel_type、total_fee 不能为空");
        }
        Order order = waitingOrder(req, biz, totalFee);
        if (order == null) {
            return fail(req, "ORDER_PAID", "订单已支付");
        }
        order.notifyUrl = biz.get("notify_url");
        Map<String, Object> answer = base(req, order);
        answer.put("hy_pay_id", order.hyPayId);
        answer.put("subject", order.subject);
        answer.put("total_fee", String.valueOf(order.totalFee));
        answer.put("attach", order.attach);
        String cashier = "http://" + Http.host(ex) + "/heepay/cashier/" + order.hyBillNo;
        answer.put("code_url", cashier);
        answer.put("hy_pay_url", cashier);
        answer.put("hy_js_auth_pay_url", cashier);
        Http.log("heepay: order " + order.outTradeNo + " (" + order.channelType + ", " + order.totalFee
                + " fen) waits for payment, hy_bill_no " + order.hyBillNo);
        return answer;
    }

    private static Map<String, Object> directPay(Map<String, String> req, Map<String, String> biz) {
        long totalFee = fen(biz.get("total_fee"));
        if (Http.isEmpty(biz.get("out_trade_no")) || Http.isEmpty(biz.get("auth_bar_code")) || totalFee <= 0) {
            return fail(req, "PARAM_ERROR", "out_trade_no、auth_bar_code、total_fee 不能为空");
        }
        Order order = waitingOrder(req, biz, totalFee);
        if (order == null) {
            return fail(req, "ORDER_PAID", "订单已支付");
        }
        markPaid(order);
        return orderFields(req, order);
    }

    private static Map<String, Object> refund(Map<String, String> req, Map<String, String> biz) {
        Order order = find(biz);
        if (order == null) {
            return fail(req, "ORDER_NOT_EXIST", "订单不存在");
        }
        if (!SUCCESS.equals(order.status)) {
            return fail(req, "ORDER_NOT_PAID", "订单未支付");
        }
        String outRefundNo = biz.get("out_refund_no");
        if (Http.isEmpty(outRefundNo)) {
            return fail(req, "PARAM_ERROR", "out_refund_no 不能为空");
        }
        Refund refund = null;
        for (Refund r : order.refunds) {
            if (r.outRefundNo.equals(outRefundNo)) {
                refund = r;
            }
        }
        if (refund == null) {
            long fee = fen(biz.get("refund_fee"));
            if (fee <= 0 || fee > order.remain()) {
                return fail(req, "REFUND_FEE_INVALID", "退款金额超出可退金额 " + order.remain() + " 分（已退 "
                        + order.refunded() + " 分，已分账 " + order.allotted + " 分）");
            }
            refund = new Refund();
            refund.outRefundNo = outRefundNo;
            refund.hyRefundNo = "HR" + LocalDateTime.now().format(TIME_END) + SEQ.incrementAndGet();
            refund.fee = fee;
            refund.time = LocalDateTime.now();
            order.refunds.add(refund);
            Http.log("heepay: refund " + outRefundNo + " of " + order.outTradeNo + ", " + fee + " fen");
        }
        Map<String, Object> answer = base(req, order);
        answer.put("version", "1.0");
        answer.put("out_refund_no", refund.outRefundNo);
        answer.put("hy_refund_no", refund.hyRefundNo);
        answer.put("channel_refund_no", "50" + refund.hyRefundNo.substring(2));
        answer.put("total_fee", String.valueOf(order.totalFee));
        answer.put("real_fee", String.valueOf(order.totalFee));
        answer.put("refund_fee", String.valueOf(refund.fee));
        answer.put("real_refund_fee", String.valueOf(refund.fee));
        return answer;
    }

    private static Map<String, Object> allot(Map<String, String> req, Map<String, String> biz, String method) {
        Order order = find(biz);
        if (order == null) {
            return fail(req, "ORDER_NOT_EXIST", "订单不存在");
        }
        if (!SUCCESS.equals(order.status)) {
            return fail(req, "ORDER_NOT_PAID", "订单未支付");
        }
        Map<String, Object> answer = base(req, order);
        answer.remove("channel_type");
        if (method.equals("heemoney.guaranteeallot.query")) {
            answer.put("allot_data", Http.toJson(Http.map("remain_amt_fen", String.valueOf(order.remain()),
                    "allot_amt_fen", String.valueOf(order.allotted))));
        } else if (method.equals("heemoney.guaranteeallot.submit")) {
            Object list = Http.isEmpty(biz.get("allot_data")) ? null : Http.parseJson(biz.get("allot_data"));
            if (!(list instanceof List) || ((List<?>) list).isEmpty()) {
                return fail(req, "PARAM_ERROR", "allot_data 不能为空");
            }
            BigDecimal sum = BigDecimal.ZERO;
            for (Object item : (List<?>) list) {
                Map<?, ?> one = item instanceof Map ? (Map<?, ?>) item : Map.of();
                Object amount = one.get("allot_amt_fen");
                if (one.get("login_account") == null || String.valueOf(one.get("login_account")).isEmpty() || amount == null) {
                    return fail(req, "PARAM_ERROR", "login_account、allot_amt_fen 不能为空");
                }
                sum = sum.add(new BigDecimal(String.valueOf(amount)));
            }
            if (sum.signum() < 0 || sum.compareTo(BigDecimal.valueOf(order.remain())) > 0) {
                return fail(req, "ALLOT_AMT_INVALID", "分账金额 " + sum.toPlainString() + " 分超出可分金额 "
                        + order.remain() + " 分");
            }
            long allotted = sum.setScale(0, java.math.RoundingMode.HALF_UP).longValueExact();
            order.allotted += allotted;
            answer.put("allot_amt_fen", String.valueOf(allotted));
            Http.log("heepay: allotted " + allotted + " fen of " + order.outTradeNo + " to " + list);
        } else if (method.equals("heemoney.guaranteeallot.refund.submit")) {
            if (order.allotted == 0) {
                return fail(req, "NO_ALLOT_DATA", "订单没有可退回的分账");
            }
            answer.put("total_fee", String.valueOf(order.allotted));
            Http.log("heepay: allotted " + order.allotted + " fen of " + order.outTradeNo + " returned");
            order.allotted = 0;
        } else {
            return refused("不支持的接口 " + method);
        }
        return answer;
    }

    private static Map<String, Object> billReport(HttpExchange ex, Map<String, String> req, Map<String, String> biz) {
        String digits = biz.get("begin_time") == null ? "" : biz.get("begin_time").replaceAll("[^0-9]", "");
        if (digits.length() < 8) {
            return fail(req, "PARAM_ERROR", "begin_time 格式有误");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("return_code", SUCCESS);
        answer.put("return_msg", SUCCESS);
        answer.put("result_code", SUCCESS);
        answer.put("version", "1.0");
        answer.put("mch_uid", req.get("mch_uid"));
        answer.put("url", "http://" + Http.host(ex) + "/heepay/bill/" + req.get("mch_uid")
                + "/" + digits.substring(0, 8) + ".zip");
        return answer;
    }

    // ---- the bill ---------------------------------------------------------------------------

    private static void bill(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        // "", "heepay", "bill", mch_uid, "yyyyMMdd.zip"
        LocalDate day = null;
        if (parts.length == 5 && parts[4].matches("\\d{8}\\.zip")) {
            day = LocalDate.parse(parts[4].substring(0, 8), DAY);
        }
        if (day == null) {
            Http.sendText(ex, 404, "expected /heepay/bill/<mch_uid>/<yyyyMMdd>.zip");
            return;
        }
        String mchUid = parts[3];
        StringBuilder pay = new StringBuilder("汇元交易号,商户订单号,支付渠道,商户UID,商户名称,订单金额(元),实收金额(元),"
                + "交易状态,结算金额(元),下单时间,支付时间\r\n");
        StringBuilder refund = new StringBuilder("汇元交易号,汇元退款单号,商户退款单号,商户订单号,商户UID,商户名称,"
                + "订单金额(元),申请退款金额(元),实退金额(元),支付渠道,退款状态,申请时间,退款时间\r\n");
        synchronized (LOCK) {
            for (Order o : BY_OUT_TRADE_NO.values()) {
                if (!mchUid.equals(o.mchUid)) {
                    continue;
                }
                String channel = o.channelType != null && o.channelType.startsWith("ALI") ? "支付宝" : "微信";
                if (o.paid != null && o.paid.toLocalDate().equals(day)) {
                    row(pay, o.hyBillNo, o.outTradeNo, channel, o.mchUid, o.mchUid, yuan(o.totalFee), yuan(o.totalFee),
                            "支付成功", yuan(o.totalFee), TIME.format(o.created), TIME.format(o.paid));
                }
                for (Refund r : o.refunds) {
                    if (r.time.toLocalDate().equals(day)) {
                        row(refund, o.hyBillNo, r.hyRefundNo, r.outRefundNo, o.outTradeNo, o.mchUid, o.mchUid,
                                yuan(o.totalFee), yuan(r.fee), yuan(r.fee), channel, "退款成功", TIME.format(r.time),
                                TIME.format(r.time));
                    }
                }
            }
        }
        String suffix = "_" + mchUid + "_" + DAY.format(day) + ".csv";
        Http.sendBytes(ex, 200, "application/zip",
                Http.zip(GBK, GBK, "01" + suffix, pay.toString(), "10" + suffix, refund.toString()));
    }

    private static void row(StringBuilder sb, String... cells) {
        for (int i = 0; i < cells.length; i++) {
            sb.append(i == 0 ? "" : ",").append(cells[i] == null ? "" : cells[i].replace(',', ' '));
        }
        sb.append("\r\n");
    }

    // ---- cashier page and test control --------------------------------------------------------

    private static void cashier(HttpExchange ex) throws IOException {
        String hyBillNo = ex.getRequestURI().getPath().substring("/heepay/cashier/".length());
        Order order;
        synchronized (LOCK) {
            order = BY_HY_BILL_NO.get(hyBillNo);
        }
        if (order == null) {
            Http.sendText(ex, 404, "unknown hy_bill_no " + hyBillNo);
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>汇元收银台（测试）</title></head><body>"
                + "<h3>汇元收银台（网关替身，仅供测试）</h3><p>" + esc(order.subject) + "</p><p>订单 " + esc(order.outTradeNo)
                + "，金额 " + yuan(order.totalFee) + " 元，状态 " + order.status + "</p>"
                + "<form method=\"post\" action=\"/heepay/test/pay?out_trade_no=" + esc(order.outTradeNo)
                + "\"><button type=\"submit\">支付</button></form></body></html>";
        Http.send(ex, 200, "text/html; charset=UTF-8", html);
    }

    private static void testPay(HttpExchange ex) throws Exception {
        Map<String, String> query = Http.query(ex);
        Order order;
        Map<String, String> notification = new TreeMap<>();
        synchronized (LOCK) {
            order = BY_OUT_TRADE_NO.get(query.get("out_trade_no"));
            if (order == null) {
                Http.sendJson(ex, 404, Http.map("error", "unknown out_trade_no " + query.get("out_trade_no")));
                return;
            }
            if (NOTPAY.equals(order.status)) {
                markPaid(order);
            }
            notification.put("version", "1.0");
            notification.put("app_id", order.appId);
            notification.put("mch_uid", order.mchUid);
            notification.put("subject", order.subject);
            notification.put("out_trade_no", order.outTradeNo);
            notification.put("hy_bill_no", order.hyBillNo);
            notification.put("channel_type", order.channelType);
            notification.put("channel_trade_no", order.channelTradeNo);
            notification.put("total_fee", String.valueOf(order.totalFee));
            notification.put("real_fee", String.valueOf(order.totalFee));
            notification.put("trade_status", order.status);
            notification.put("time_end", order.paid.format(TIME_END));
            notification.put("attach", order.attach);
            notification.put("pay_option", order.payOption);
        }
        StringBuilder content = new StringBuilder();
        for (String name : NOTIFY) {
            notification.put(name, nz(notification.get(name)));
            content.append(name).append('=').append(notification.get(name)).append('&');
        }
        notification.put("sign", md5Upper(content.append("key=").append(appKey).toString()));
        String url = Http.isEmpty(query.get("notify_url")) ? order.notifyUrl : query.get("notify_url");
        Map<String, Object> result = Http.map("out_trade_no", order.outTradeNo, "hy_bill_no", order.hyBillNo,
                "trade_status", order.status, "notify_url", url);
        Http.notifyAndAnswer(ex, url, "the order has no notify_url and none was given", result, notification, true);
    }

    // ---- orders and answers -----------------------------------------------------------------

    private static Order newOrder(Map<String, String> req, Map<String, String> biz) {
        Order order = new Order();
        order.appId = req.get("app_id");
        order.mchUid = req.get("mch_uid");
        order.outTradeNo = biz.get("out_trade_no");
        long seq = SEQ.incrementAndGet();
        order.hyBillNo = "H" + LocalDateTime.now().format(TIME_END) + seq;
        order.hyPayId = "HP" + seq;
        BY_OUT_TRADE_NO.put(order.outTradeNo, order);
        BY_HY_BILL_NO.put(order.hyBillNo, order);
        return order;
    }

    /**
     * The order under the request's out_trade_no (a new one when unknown) with the request's amount,
     * subject, channel and options, while it waits for payment; null once it is paid.
     */
    private static Order waitingOrder(Map<String, String> req, Map<String, String> biz, long totalFee) {
        Order order = BY_OUT_TRADE_NO.get(biz.get("out_trade_no"));
        if (order != null && !NOTPAY.equals(order.status)) {
            return null;
        }
        order = order == null ? newOrder(req, biz) : order;
        order.totalFee = totalFee;
        order.subject = biz.get("subject");
        order.channelType = biz.get("channel_type");
        order.attach = biz.get("attach");
        order.payOption = biz.get("pay_option");
        order.metaOption = biz.get("meta_option");
        return order;
    }

    private static void markPaid(Order order) {
        order.status = SUCCESS;
        order.paid = LocalDateTime.now();
        order.channelTradeNo = (order.channelType != null && order.channelType.startsWith("ALI") ? "2088" : "4200")
                + order.paid.format(TIME_END) + order.hyPayId.substring(2);
        Http.log("heepay: order " + order.outTradeNo + " paid, " + order.totalFee + " fen");
    }

    private static Order find(Map<String, String> biz) {
        Order order = Http.isEmpty(biz.get("hy_bill_no")) ? null : BY_HY_BILL_NO.get(biz.get("hy_bill_no"));
        return order != null ? order : BY_OUT_TRADE_NO.get(biz.get("out_trade_no"));
    }

    /** The answer's common part: SUCCESS codes, the request's app_id and mch_uid, the order's numbers. */
    private static Map<String, Object> base(Map<String, String> req, Order order) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("return_code", SUCCESS);
        answer.put("return_msg", SUCCESS);
        answer.put("result_code", SUCCESS);
        answer.put("app_id", req.get("app_id"));
        answer.put("mch_uid", req.get("mch_uid"));
        answer.put("out_trade_no", order.outTradeNo);
        answer.put("hy_bill_no", order.hyBillNo);
        answer.put("channel_type", order.channelType);
        return answer;
    }

    private static Map<String, Object> orderFields(Map<String, String> req, Order order) {
        Map<String, Object> answer = base(req, order);
        answer.put("version", "1.0");
        answer.put("subject", order.subject);
        answer.put("trade_status", order.status);
        answer.put("total_fee", String.valueOf(order.totalFee));
        answer.put("real_fee", String.valueOf(SUCCESS.equals(order.status) ? order.totalFee : 0));
        answer.put("attach", order.attach);
        answer.put("pay_option", order.payOption);
        answer.put("meta_option", order.metaOption);
        if (order.paid != null) {
            answer.put("channel_trade_no", order.channelTradeNo);
            answer.put("time_end", order.paid.format(TIME_END));
        }
        return answer;
    }

    /** A business refusal: the call went through (return_code SUCCESS), result_code FAIL. */
    private static Map<String, Object> fail(Map<String, String> req, String code, String msg) {
        Http.log("heepay: refused " + req.get("method") + ": " + code + " " + msg);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("return_code", SUCCESS);
        answer.put("return_msg", SUCCESS);
        answer.put("result_code", FAIL);
        answer.put("error_code", code);
        answer.put("error_msg", msg);
        answer.put("app_id", req.get("app_id"));
        answer.put("mch_uid", req.get("mch_uid"));
        return answer;
    }

    /** The call itself refused (bad parameters or signature): return_code FAIL. */
    private static Map<String, Object> refused(String msg) {
        Http.log("heepay: refused the call: " + msg);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("return_code", FAIL);
        answer.put("return_msg", msg);
        return answer;
    }

    /** Signs the answer (its non-empty fields but sign, sorted) and sends it as JSON. */
    private static void reply(HttpExchange ex, Map<String, Object> answer) throws IOException {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, Object> e : new TreeMap<>(answer).entrySet()) {
            if (e.getValue() != null && !String.valueOf(e.getValue()).isEmpty()) {
                content.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        answer.put("sign", md5Upper(content.append("key=").append(appKey).toString()));
        Http.sendJson(ex, 200, answer);
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** A whole number of fen from a request value; -1 when missing or not a whole number. */
    private static long fen(String value) {
        try {
            return value == null ? -1 : new BigDecimal(value).longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            return -1;
        }
    }

    private static String yuan(long fen) {
        return BigDecimal.valueOf(fen).movePointLeft(2).toPlainString();
    }

    private static String esc(String s) {
        return nz(s).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static String md5Upper(String s) {
        return Keys.md5Hex(s).toUpperCase();
    }
}
