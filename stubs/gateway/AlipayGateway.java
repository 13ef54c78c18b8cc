/*
 * Part of the gateway stand-in: a stand-in for the Alipay open-API gateway (gateway.do), as the
 * server's DefaultAlipayClient (alipay-sdk-java, public-key mode, RSA2, UTF-8, json) calls it from
 * AlipayServiceImpl, AliAuthServiceImpl and reconciliation.AilPay, plus the asynchronous
 * notifications Alipay posts back and the bill file it serves. Not a rebuild of Alipay: each answer
 * is built from the request's own biz_content and the trades this program has answered, kept in
 * memory (out_trade_no -> amount, status, trade_no, refunds); a restart forgets them. All times
 * are Beijing time (yyyy-MM-dd HH:mm:ss, Asia/Shanghai) as Alipay's are and as the SDK parses them
 * (GMT+8); so is "the day" of a bill.
 *
 * Keys, made for the run, under target/gateway/alipay/ (relative to the working directory, the
 * project root): generated at start unless the files are already there, and kept across restarts.
 *   alipay-public.txt   the stand-in's Alipay public key (Base64 X.509): what a merchant configures as
 *                       the Alipay public key (mch_chan param mchPublicKey, the SDK's alipayPublicKey)
 *   alipay-private.txt  the stand-in's own signing key (PKCS8 Base64); nobody else needs it
 *   app-private.txt     an app (merchant) key pair for tests: the merchant's appPrivateKey (PKCS8
 *   app-public.txt      Base64) and its public half. Request signatures are not checked, so any
 *                       valid RSA private key works as the merchant key.
 * GET /alipay/test/keys answers the three keys tests need as JSON {alipayPublicKey, appPrivateKey,
 * appPublicKey}, for tests that cannot read the files.
 * Certificate mode (a call carrying app_cert_sn: answers with alipay_cert_sn, signed with the key of
 * the stand-in's Alipay certificate), its certificates, and the transfer methods
 * alipay.fund.trans.uni.transfer and alipay.fund.trans.common.query: see AlipayTransfer.java.
 *
 * POST|GET /alipay/gateway.do  (the setting alipay.gatewayUrl): parameters from the query string and
 * the form body together; the method parameter picks the answer; biz_content is the JSON of the
 * business fields. Each answer is {"<method with _>_response":{...},"sign":"..."}, the sign being
 * SHA256withRSA (Base64) over the exact text of the response node with the stand-in's key, as the
 * SDK checks it. Success is code 10000 msg Success; a refusal is code 40004 msg Business Failed
 * with a sub_code / sub_msg (40002 Invalid Arguments for a missing or bad field); an unknown method
 * gets an error_response with sub_code isv.invalid-method.
 *   alipay.trade.create      {out_trade_no, total_amount, subject, body, buyer_id} -> out_trade_no,
 *                            trade_no; the trade waits for payment (WAIT_BUYER_PAY)
 *   alipay.trade.precreate   same -> out_trade_no, qr_code (a URL of this stand-in that shows the
 *                            cashier page below)
 *   alipay.trade.pay         F2F barcode {out_trade_no, auth_code, total_amount, ...}: an auth_code
 *                            that is not 10 to 24 digits is refused (ACQ.PAYMENT_AUTH_CODE_INVALID);
 *                            one that ENDS IN 0000 stands for a buyer who must still confirm with a
 *                            password: code 10003 ("paying"), the trade stays WAIT_BUYER_PAY until
 *                            /alipay/test/pay; any other pays at once: code 10000, TRADE_SUCCESS,
 *                            gmt_payment now (no notification is posted for that; /alipay/test/pay
 *                            on the paid trade posts it)
 *   A create, precreate or pay for an out_trade_no already known answers that trade again while it
 *   waits for payment, and is refused once it is paid (ACQ.TRADE_HAS_SUCCESS) or closed
 *   (ACQ.TRADE_HAS_CLOSE). The request's notify_url is kept with the trade.
 *   alipay.trade.query       {out_trade_no | trade_no} -> trade_status, total_amount, trade_no,
 *                            buyer fields and send_pay_date once paid; ACQ.TRADE_NOT_EXIST if unknown
 *   alipay.trade.close       a waiting trade becomes TRADE_CLOSED; a paid or closed one is refused
 *                            (ACQ.TRADE_STATUS_ERROR)
 *   alipay.trade.refund      {out_trade_no | trade_no, refund_amount, out_request_no}: only a paid
 *                            trade, at most what is left unrefunded (ACQ.REFUND_AMT_NOT_EQUAL_TOTAL);
 *                            out_request_no defaults to out_trade_no and repeating one answers the
 *                            same refund with fund_change N. refund_fee is the total refunded so far;
 *                            a fully refunded trade becomes TRADE_CLOSED.
 *   alipay.trade.fastpay.refund.query {out_trade_no | trade_no, out_request_no} -> refund_amount,
 *                            total_amount, refund_status REFUND_SUCCESS, gmt_refund_pay; for an
 *                            unknown out_request_no, code 10000 without refund fields (as Alipay)
 *   alipay.open.auth.token.app {grant_type authorization_code, code} (or refresh_token) ->
 *                            app_auth_token "authtoken_<code>", app_refresh_token "refreshtoken_<code>",
 *                            user_id and auth_app_id derived from the code
 *   alipay.data.dataservice.bill.downloadurl.query {bill_type, bill_date yyyy-MM-dd} ->
 *                            bill_download_url http://<host>/alipay/bill/<app_id>/<bill_date>.zip;
 *                            isp.bill_not_exist when that app has no payment nor refund that day
 *                            (today included; a future date never has one)
 *   alipay.trade.page.pay, alipay.trade.wap.pay, alipay.trade.app.pay: the SDK builds these on the
 *   client side (pageExecute / sdkExecute) and the server needs no answer; when a browser submits
 *   the form (or a test posts the app order string) here, the trade is recorded as waiting and a
 *   small cashier page is answered (text/html) whose button pays it through /alipay/test/pay.
 *
 * GET /alipay/bill/<app_id>/<yyyy-MM-dd>.zip: the day's bill as Alipay serves it, a zip holding
 * <pid>_<yyyyMMdd>_业务明细.csv and <pid>_<yyyyMMdd>_业务明细(汇总).csv (entry names in UTF-8),
 * the CSV text in GBK. The detail file: "#" comment lines above and below, then the header line
 * 支付宝交易号,商户订单号,业务类型,...,备注 and one line of 25 comma-separated columns per payment
 * (业务类型 交易) made that day and per refund (业务类型 退款; 商家实收 negative; 退款批次号/请求号 =
 * out_request_no) made that day, in the order reconciliation/bo/AliPayBillBO reads them; 服务费 is
 * 0.6% of the amount, negative for a payment; 备注 is the trade's body (passback_params when it has
 * none) with commas written as spaces, as Alipay does. The summary file has fewer columns.
 *
 * For tests and tries only (Alipay itself has the buyer pay in the Alipay app, and posts its
 * notifications on its own):
 *   POST /alipay/test/pay?out_trade_no=...[&notify_url=...]  marks a waiting trade TRADE_SUCCESS (a
 *        paid one stays as it is) and posts the payment notification, a form signed with the
 *        stand-in's key as AlipaySignature.rsaCheckV1 checks it (all parameters but sign and
 *        sign_type, sorted, key=value joined by &): notify_type trade_status_sync, notify_id,
 *        notify_time, app_id, trade_no, out_trade_no, trade_status, total_amount, gmt_create,
 *        gmt_payment, buyer and amount fields, subject, body, passback_params, sign_type RSA2, sign;
 *        to notify_url if given, else to the trade's notify_url. Answers JSON with the trade and
 *        what the notify URL answered; 404 for an unknown trade, 409 for a closed one that was
 *        never paid.
 *   POST /alipay/test/refund-notify?out_trade_no=...[&out_request_no=...][&notify_url=...]  posts
 *        the refund notification of that refund (default the last one) to the same place: the same
 *        fields with trade_status TRADE_SUCCESS (TRADE_CLOSED once fully refunded), refund_fee (the
 *        total refunded), gmt_refund, out_biz_no = out_request_no. The presence of refund_fee is
 *        what tells it apart from a payment notification. 409 when the trade has no such refund.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class AlipayGateway {

    private static final Path KEY_DIR = Paths.get("target", "gateway", "alipay");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter TIME_MS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter BILL_TITLE = DateTimeFormatter.ofPattern("yyyy年MM月dd日 HH:mm:ss");
    /** Alipay's clock: Beijing time, as the SDK reads the times it is sent (GMT+8). */
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final Charset GBK = Charset.forName("GBK");
    private static final BigDecimal FEE_RATE = new BigDecimal("0.006");
    private static final String PAYING_SUFFIX = "0000";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 10_000_000_000L * 1000);

    private static final String WAIT = "WAIT_BUYER_PAY";
    private static final String SUCCESS = "TRADE_SUCCESS";
    private static final String CLOSED = "TRADE_CLOSED";

    /** A refund of a trade. */
    private static final class Refund {
        final String outRequestNo;
        final BigDecimal amount;
        final LocalDateTime time;

        Refund(String outRequestNo, BigDecimal amount, LocalDateTime time) {
            this.outRequestNo = outRequestNo;
            this.amount = amount;
            this.time = time;
        }
    }

    /** A trade as this stand-in answered it. Changed only under LOCK. */
    private static final class Trade {
        String appId;
        String outTradeNo;
        String tradeNo;
        BigDecimal totalAmount;
        String subject;
        String body;
        String passbackParams;
        String notifyUrl;
        String status = WAIT;
        String buyerId;
        String buyerLogonId;
        LocalDateTime created = now();
        LocalDateTime paid;
        LocalDateTime closed;
        final List<Refund> refunds = new ArrayList<>();

        BigDecimal refunded() {
            BigDecimal sum = BigDecimal.ZERO;
            for (Refund r : refunds) {
                sum = sum.add(r.amount);
            }
            return sum;
        }

        Refund refund(String outRequestNo) {
            for (Refund r : refunds) {
                if (r.outRequestNo.equals(outRequestNo)) {
                    return r;
                }
            }
            return null;
        }
    }

    private static final Object LOCK = new Object();
    private static final Map<String, Trade> BY_OUT_TRADE_NO = new ConcurrentHashMap<>();
    private static final Map<String, Trade> BY_TRADE_NO = new ConcurrentHashMap<>();

    private static PrivateKey alipayPrivateKey;
    private static String alipayPublicKey;
    private static String appPrivateKey;
    private static String appPublicKey;

    private AlipayGateway() {
    }

    static void register(HttpServer server) throws Exception {
        loadOrMakeKeys();
        Http.route(server, "/alipay/gateway.do", AlipayGateway::gateway);
        Http.route(server, "/alipay/bill/", AlipayGateway::bill);
        Http.route(server, "/alipay/qr/", AlipayGateway::qr);
        Http.route(server, "/alipay/test/pay", AlipayGateway::testPay);
        Http.route(server, "/alipay/test/refund-notify", AlipayGateway::testRefundNotify);
        Http.route(server, "/alipay/test/keys", ex -> Http.sendJson(ex, 200, Http.map(
                "alipayPublicKey", alipayPublicKey, "appPrivateKey", appPrivateKey, "appPublicKey", appPublicKey)));
    }

    // ---- keys -------------------------------------------------------------------------------

    private static void loadOrMakeKeys() throws Exception {
        String[] alipay = Keys.loadOrMakePair(KEY_DIR, "alipay-private.txt", "alipay-public.txt");
        String[] app = Keys.loadOrMakePair(KEY_DIR, "app-private.txt", "app-public.txt");
        alipayPrivateKey = Keys.privateKey(alipay[0]);
        alipayPublicKey = alipay[1];
        appPrivateKey = app[0];
        appPublicKey = app[1];
        Http.log("alipay: keys in " + KEY_DIR.toAbsolutePath());
    }

    /** SHA256withRSA over the text's UTF-8 bytes with the stand-in's key, Base64. */
    private static String sign(String content) throws Exception {
        return Keys.sign("SHA256withRSA", alipayPrivateKey, content);
    }

    // ---- gateway.do -------------------------------------------------------------------------

    private static void gateway(HttpExchange ex) throws Exception {
        Map<String, String> params = Http.query(ex);
        String body = Http.readBody(ex);
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (!body.isEmpty() && (contentType == null || contentType.contains("x-www-form-urlencoded"))) {
            params.putAll(Http.form(body));
        }
        String method = params.getOrDefault("method", "");
        Map<String, Object> biz = bizContent(params.get("biz_content"));
        Http.log("alipay: " + method + " app_id=" + params.get("app_id") + " biz_content=" + params.get("biz_content"));
        Map<String, Object> node;
        switch (method) {
            case "alipay.trade.create":
            case "alipay.trade.precreate":
            case "alipay.trade.pay":
                node = createOrPay(method, params, biz, Http.host(ex));
                break;
            case "alipay.trade.query":
                node = query(biz);
                break;
            case "alipay.trade.close":
                node = close(biz);
                break;
            case "alipay.trade.refund":
                node = refund(biz);
                break;
            case "alipay.trade.fastpay.refund.query":
                node = refundQuery(biz);
                break;
            case "alipay.open.auth.token.app":
                node = authToken(biz);
                break;
            case "alipay.data.dataservice.bill.downloadurl.query":
                node = billUrl(ex, params, biz);
                break;
            case "alipay.fund.trans.uni.transfer":
                node = AlipayTransfer.transfer(params, biz);
                break;
            case "alipay.fund.trans.common.query":
                node = AlipayTransfer.query(params, biz);
                break;
            case "alipay.trade.page.pay":
            case "alipay.trade.wap.pay":
            case "alipay.trade.app.pay":
                cashierFromForm(ex, params, biz);
                return;
            default:
                answer(ex, "error_response", Http.map("code", "40002", "msg", "Invalid Arguments",
                        "sub_code", "isv.invalid-method", "sub_msg", "不存在的方法名: " + method
                                + " (not answered by the gateway stand-in)"));
                return;
        }
        if (params.containsKey("app_cert_sn")) {
            AlipayTransfer.certAnswer(ex, method.replace('.', '_') + "_response", node, params);
            return;
        }
        answer(ex, method.replace('.', '_') + "_response", node);
    }

    /** Writes {"<root>":<node>,"sign":"..."} with the sign over the node's exact JSON text. */
    private static void answer(HttpExchange ex, String root, Map<String, Object> node) throws Exception {
        String content = Http.toJson(node);
        String text = "{\"" + root + "\":" + content + ",\"sign\":\"" + sign(content) + "\"}";
        Http.send(ex, 200, "application/json; charset=UTF-8", text);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> bizContent(String text) {
        if (text == null || text.isBlank()) {
            return new LinkedHashMap<>();
        }
        Object value = Http.parseJson(text);
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    // The answer nodes and amounts below serve AlipayTransfer.java too.

    static Map<String, Object> ok() {
        return Http.map("code", "10000", "msg", "Success");
    }

    static Map<String, Object> refused(String subCode, String subMsg) {
        return Http.map("code", "40004", "msg", "Business Failed", "sub_code", subCode, "sub_msg", subMsg);
    }

    static Map<String, Object> invalid(String subCode, String subMsg) {
        return Http.map("code", "40002", "msg", "Invalid Arguments", "sub_code", subCode, "sub_msg", subMsg);
    }

    /** A positive amount with at most 2 decimals, or null. */
    static BigDecimal amount(Object value) {
        if (value == null) {
            return null;
        }
        try {
            BigDecimal amount = new BigDecimal(String.valueOf(value).trim());
            if (amount.signum() <= 0 || amount.stripTrailingZeros().scale() > 2) {
                return null;
            }
            return amount.setScale(2, RoundingMode.UNNECESSARY);
        } catch (NumberFormatException | ArithmeticException e) {
            return null;
        }
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static LocalDateTime now() {
        return LocalDateTime.now(ZONE);
    }

    private static String time(LocalDateTime t) {
        return t == null ? null : TIME.format(t);
    }

    private static String digits(String seed, int n) {
        long mod = 1;
        for (int i = 0; i < n; i++) {
            mod *= 10;
        }
        return String.format("%0" + n + "d", Math.floorMod((long) seed.hashCode() * 2654435761L, mod));
    }

    /** The merchant's Alipay user id (pid), as seller_id and in the bill's file names. */
    private static String pid(String appId) {
        return "2088" + digits(appId == null ? "" : appId, 12);
    }

    private static String newTradeNo() {
        return DAY.format(now().toLocalDate()) + "2200" + String.format("%016d", SEQ.incrementAndGet() % 10_000_000_000_000_000L);
    }

    /** The trade named by out_trade_no or trade_no in biz_content, or null. */
    private static Trade find(Map<String, Object> biz) {
        String outTradeNo = Http.str(biz, "out_trade_no");
        String tradeNo = Http.str(biz, "trade_no");
        Trade trade = Http.isEmpty(outTradeNo) ? null : BY_OUT_TRADE_NO.get(outTradeNo);
        if (trade == null && !Http.isEmpty(tradeNo)) {
            trade = BY_TRADE_NO.get(tradeNo);
        }
        return trade;
    }

    /** A new waiting trade from a create request, or the waiting one already under out_trade_no. */
    private static Trade record(Map<String, String> params, Map<String, Object> biz, BigDecimal total) {
        String outTradeNo = Http.str(biz, "out_trade_no");
        Trade trade = BY_OUT_TRADE_NO.get(outTradeNo);
        if (trade == null) {
            trade = new Trade();
            trade.appId = params.get("app_id");
            trade.outTradeNo = outTradeNo;
            trade.tradeNo = newTradeNo();
            trade.totalAmount = total;
            trade.subject = Http.str(biz, "subject");
            trade.body = Http.str(biz, "body");
            trade.passbackParams = Http.str(biz, "passback_params");
            trade.buyerId = Http.str(biz, "buyer_id");
            BY_OUT_TRADE_NO.put(outTradeNo, trade);
            BY_TRADE_NO.put(trade.tradeNo, trade);
        }
        if (!Http.isEmpty(params.get("notify_url"))) {
            trade.notifyUrl = params.get("notify_url");
        }
        return trade;
    }

    private static Map<String, Object> createOrPay(String method, Map<String, String> params, Map<String, Object> biz,
                                                   String host) {
        String outTradeNo = Http.str(biz, "out_trade_no");
        BigDecimal total = amount(biz.get("total_amount"));
        if (Http.isEmpty(outTradeNo)) {
            return invalid("isv.missing-parameter", "缺少必选参数 out_trade_no");
        }
        if (total == null) {
            return invalid("isv.invalid-parameter", "total_amount 不正确: " + biz.get("total_amount"));
        }
        String authCode = Http.str(biz, "auth_code");
        boolean pay = "alipay.trade.pay".equals(method);
        if (pay && (authCode == null || !authCode.matches("\\d{10,24}"))) {
            return refused("ACQ.PAYMENT_AUTH_CODE_INVALID", "付款码无效，请顾客刷新付款码后重新收款");
        }
        synchronized (LOCK) {
            Trade known = BY_OUT_TRADE_NO.get(outTradeNo);
            if (known != null && known.paid != null) {
                return refused("ACQ.TRADE_HAS_SUCCESS", "交易已被支付");
            }
            if (known != null && CLOSED.equals(known.status)) {
                return refused("ACQ.TRADE_HAS_CLOSE", "交易已经关闭");
            }
            Trade trade = record(params, biz, total);
            Map<String, Object> node = ok();
            node.put("out_trade_no", trade.outTradeNo);
            if ("alipay.trade.precreate".equals(method)) {
                node.put("qr_code", "http://" + host + "/alipay/qr/" + trade.tradeNo);
                return node;
            }
            node.put("trade_no", trade.tradeNo);
            if (!pay) {
                return node;
            }
            if (trade.buyerId == null) {
                trade.buyerId = "2088" + digits(authCode, 12);
            }
            trade.buyerLogonId = "buy***@example.com";
            node.put("buyer_logon_id", trade.buyerLogonId);
            node.put("total_amount", money(trade.totalAmount));
            node.put("buyer_user_id", trade.buyerId);
            if (authCode.endsWith(PAYING_SUFFIX)) {
                node.put("code", "10003");
                node.put("msg", " order success pay inprocess");
                return node;
            }
            markPaid(trade);
            node.put("receipt_amount", money(trade.totalAmount));
            node.put("buyer_pay_amount", money(trade.totalAmount));
            node.put("invoice_amount", money(trade.totalAmount));
            node.put("gmt_payment", time(trade.paid));
            node.put("fund_bill_list", List.of(Http.map("fund_channel", "ALIPAYACCOUNT", "amount", money(trade.totalAmount))));
            return node;
        }
    }

    private static void markPaid(Trade trade) {
        trade.status = SUCCESS;
        trade.paid = now();
        if (trade.buyerId == null) {
            trade.buyerId = "2088" + digits(trade.outTradeNo, 12);
        }
        if (trade.buyerLogonId == null) {
            trade.buyerLogonId = "buy***@example.com";
        }
    }

    private static Map<String, Object> query(Map<String, Object> biz) {
        synchronized (LOCK) {
            Trade trade = find(biz);
            if (trade == null) {
                return refused("ACQ.TRADE_NOT_EXIST", "交易不存在");
            }
            Map<String, Object> node = ok();
            node.put("trade_no", trade.tradeNo);
            node.put("out_trade_no", trade.outTradeNo);
            if (trade.buyerLogonId != null) {
                node.put("buyer_logon_id", trade.buyerLogonId);
            }
            node.put("trade_status", trade.status);
            node.put("total_amount", money(trade.totalAmount));
            if (trade.paid != null) {
                node.put("receipt_amount", money(trade.totalAmount));
                node.put("buyer_pay_amount", money(trade.totalAmount));
                node.put("invoice_amount", money(trade.totalAmount));
                node.put("send_pay_date", time(trade.paid));
            }
            if (trade.buyerId != null) {
                node.put("buyer_user_id", trade.buyerId);
            }
            return node;
        }
    }

    private static Map<String, Object> close(Map<String, Object> biz) {
        synchronized (LOCK) {
            Trade trade = find(biz);
            if (trade == null) {
                return refused("ACQ.TRADE_NOT_EXIST", "交易不存在");
            }
            if (!WAIT.equals(trade.status)) {
                return refused("ACQ.TRADE_STATUS_ERROR", "交易状态不合法: " + trade.status);
            }
            trade.status = CLOSED;
            trade.closed = now();
            Map<String, Object> node = ok();
            node.put("trade_no", trade.tradeNo);
            node.put("out_trade_no", trade.outTradeNo);
            return node;
        }
    }

    private static Map<String, Object> refund(Map<String, Object> biz) {
        BigDecimal amount = amount(biz.get("refund_amount"));
        if (amount == null) {
            return invalid("isv.invalid-parameter", "refund_amount 不正确: " + biz.get("refund_amount"));
        }
        synchronized (LOCK) {
            Trade trade = find(biz);
            if (trade == null) {
                return refused("ACQ.TRADE_NOT_EXIST", "交易不存在");
            }
            String outRequestNo = Http.str(biz, "out_request_no");
            if (Http.isEmpty(outRequestNo)) {
                outRequestNo = trade.outTradeNo;
            }
            Refund refund = trade.refund(outRequestNo);
            String fundChange = "N";
            if (refund == null) {
                if (trade.paid == null || !SUCCESS.equals(trade.status)) {
                    return refused("ACQ.TRADE_STATUS_ERROR", "交易状态不合法: " + trade.status);
                }
                if (trade.refunded().add(amount).compareTo(trade.totalAmount) > 0) {
                    return refused("ACQ.REFUND_AMT_NOT_EQUAL_TOTAL", "退款金额超限");
                }
                refund = new Refund(outRequestNo, amount, now());
                trade.refunds.add(refund);
                fundChange = "Y";
                if (trade.refunded().compareTo(trade.totalAmount) == 0) {
                    trade.status = CLOSED;
                    trade.closed = refund.time;
                }
            }
            Map<String, Object> node = ok();
            node.put("trade_no", trade.tradeNo);
            node.put("out_trade_no", trade.outTradeNo);
            node.put("buyer_logon_id", trade.buyerLogonId);
            node.put("fund_change", fundChange);
            node.put("refund_fee", money(trade.refunded()));
            node.put("gmt_refund_pay", time(refund.time));
            node.put("buyer_user_id", trade.buyerId);
            return node;
        }
    }

    private static Map<String, Object> refundQuery(Map<String, Object> biz) {
        synchronized (LOCK) {
            Trade trade = find(biz);
            if (trade == null) {
                return refused("ACQ.TRADE_NOT_EXIST", "交易不存在");
            }
            String outRequestNo = Http.str(biz, "out_request_no");
            if (Http.isEmpty(outRequestNo)) {
                outRequestNo = trade.outTradeNo;
            }
            Refund refund = trade.refund(outRequestNo);
            Map<String, Object> node = ok();
            if (refund == null) {
                return node;
            }
            node.put("trade_no", trade.tradeNo);
            node.put("out_trade_no", trade.outTradeNo);
            node.put("out_request_no", refund.outRequestNo);
            node.put("total_amount", money(trade.totalAmount));
            node.put("refund_amount", money(refund.amount));
            node.put("refund_status", "REFUND_SUCCESS");
            node.put("gmt_refund_pay", time(refund.time));
            return node;
        }
    }

    private static Map<String, Object> authToken(Map<String, Object> biz) {
        String grantType = Http.str(biz, "grant_type");
        String code;
        if ("refresh_token".equals(grantType)) {
            String refresh = Http.str(biz, "refresh_token");
            code = refresh != null && refresh.startsWith("refreshtoken_") ? refresh.substring("refreshtoken_".length()) : null;
        } else {
            code = Http.str(biz, "code");
        }
        if (Http.isEmpty(code)) {
            return refused("isv.invalid-app-auth-code", "无效的应用授权码");
        }
        Map<String, Object> node = ok();
        node.put("user_id", "2088" + digits("user" + code, 12));
        node.put("auth_app_id", "2021" + digits("app" + code, 12));
        node.put("app_auth_token", "authtoken_" + code);
        node.put("app_refresh_token", "refreshtoken_" + code);
        node.put("expires_in", 31536000);
        node.put("re_expires_in", 32140800);
        return node;
    }

    private static Map<String, Object> billUrl(HttpExchange ex, Map<String, String> params, Map<String, Object> biz) {
        String billDate = Http.str(biz, "bill_date");
        LocalDate day;
        try {
            day = LocalDate.parse(billDate == null ? "" : billDate);
        } catch (DateTimeParseException e) {
            return invalid("isv.invalid-parameter", "bill_date 格式不正确, yyyy-MM-dd: " + billDate);
        }
        String appId = params.get("app_id");
        if (billLines(appId, day).isEmpty()) {
            return refused("isp.bill_not_exist", "账单不存在");
        }
        Map<String, Object> node = ok();
        node.put("bill_download_url", "http://" + Http.host(ex) + "/alipay/bill/"
                + appId + "/" + day + ".zip");
        return node;
    }

    // ---- the cashier page (page / wap / app pay, precreate QR) -------------------------------

    private static void cashierFromForm(HttpExchange ex, Map<String, String> params, Map<String, Object> biz) throws IOException {
        BigDecimal total = amount(biz.get("total_amount"));
        if (Http.isEmpty(Http.str(biz, "out_trade_no")) || total == null) {
            Http.send(ex, 400, "text/html; charset=UTF-8", "<html><body><p>Alipay stand-in: out_trade_no and a valid"
                    + " total_amount are required in biz_content</p></body></html>");
            return;
        }
        Trade trade;
        synchronized (LOCK) {
            Trade known = BY_OUT_TRADE_NO.get(Http.str(biz, "out_trade_no"));
            trade = known != null && !WAIT.equals(known.status) ? known : record(params, biz, total);
        }
        cashier(ex, trade);
    }

    private static void qr(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Trade trade = BY_TRADE_NO.get(path.substring(path.lastIndexOf('/') + 1));
        if (trade == null) {
            Http.sendText(ex, 404, "no trade for " + path);
            return;
        }
        cashier(ex, trade);
    }

    private static void cashier(HttpExchange ex, Trade trade) throws IOException {
        String line;
        String payAction;
        synchronized (LOCK) {
            line = "Trade " + Http.html(trade.outTradeNo) + " (" + trade.tradeNo + "): "
                    + Http.html(trade.subject == null ? "" : trade.subject) + ", " + money(trade.totalAmount)
                    + " yuan, " + trade.status;
            payAction = WAIT.equals(trade.status)
                    ? "/alipay/test/pay?out_trade_no=" + java.net.URLEncoder.encode(trade.outTradeNo, StandardCharsets.UTF_8)
                    : null;
        }
        Http.sendCashier(ex, "Alipay", line, payAction);
    }

    // ---- notifications (test control paths) ---------------------------------------------------

    /** The trade a test control call names by out_trade_no; null when the call was answered 405 or 404. */
    private static Trade testTrade(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            Http.sendText(ex, 405, "POST only");
            return null;
        }
        Trade trade = q.get("out_trade_no") == null ? null : BY_OUT_TRADE_NO.get(q.get("out_trade_no"));
        if (trade == null) {
            Http.sendText(ex, 404, "no Alipay trade " + q.get("out_trade_no"));
        }
        return trade;
    }

    private static void testPay(HttpExchange ex) throws Exception {
        Map<String, String> q = Http.query(ex);
        Trade trade = testTrade(ex, q);
        if (trade == null) {
            return;
        }
        Map<String, String> form;
        synchronized (LOCK) {
            if (trade.paid == null) {
                if (!WAIT.equals(trade.status)) {
                    Http.sendText(ex, 409, "trade " + trade.outTradeNo + " is " + trade.status);
                    return;
                }
                markPaid(trade);
            }
            form = notification(trade);
            form.put("trade_status", SUCCESS);
        }
        sendNotification(ex, trade, q.get("notify_url"), form);
    }

    private static void testRefundNotify(HttpExchange ex) throws Exception {
        Map<String, String> q = Http.query(ex);
        Trade trade = testTrade(ex, q);
        if (trade == null) {
            return;
        }
        Map<String, String> form;
        synchronized (LOCK) {
            Refund refund = Http.isEmpty(q.get("out_request_no"))
                    ? (trade.refunds.isEmpty() ? null : trade.refunds.get(trade.refunds.size() - 1))
                    : trade.refund(q.get("out_request_no"));
            if (refund == null) {
                Http.sendText(ex, 409, "trade " + trade.outTradeNo + " has no such refund");
                return;
            }
            form = notification(trade);
            form.put("trade_status", trade.status);
            form.put("refund_fee", money(trade.refunded()));
            form.put("gmt_refund", TIME_MS.format(refund.time));
            form.put("out_biz_no", refund.outRequestNo);
            if (trade.closed != null) {
                form.put("gmt_close", time(trade.closed));
            }
        }
        sendNotification(ex, trade, q.get("notify_url"), form);
    }

    /** The fields every notification of the trade has (trade_status is set by the caller). */
    private static Map<String, String> notification(Trade trade) {
        Map<String, String> form = new TreeMap<>();
        form.put("notify_time", time(now()));
        form.put("notify_type", "trade_status_sync");
        form.put("notify_id", Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong()));
        form.put("charset", "UTF-8");
        form.put("version", "1.0");
        form.put("app_id", trade.appId);
        form.put("auth_app_id", trade.appId);
        form.put("seller_id", pid(trade.appId));
        form.put("trade_no", trade.tradeNo);
        form.put("out_trade_no", trade.outTradeNo);
        form.put("buyer_id", trade.buyerId);
        form.put("buyer_logon_id", trade.buyerLogonId);
        form.put("total_amount", money(trade.totalAmount));
        form.put("receipt_amount", money(trade.totalAmount));
        form.put("invoice_amount", money(trade.totalAmount));
        form.put("buyer_pay_amount", money(trade.totalAmount));
        form.put("point_amount", "0.00");
        form.put("subject", trade.subject);
        form.put("body", trade.body);
        form.put("passback_params", trade.passbackParams);
        form.put("gmt_create", time(trade.created));
        form.put("gmt_payment", time(trade.paid));
        form.put("fund_bill_list", "[{\"amount\":\"" + money(trade.totalAmount) + "\",\"fundChannel\":\"ALIPAYACCOUNT\"}]");
        return form;
    }

    /** Drops empty fields, signs (rsaCheckV1 content), posts the form, answers what happened. */
    private static void sendNotification(HttpExchange ex, Trade trade, String notifyUrl, Map<String, String> form) throws Exception {
        String content = Keys.signedContent(form);
        Map<String, String> posted = new LinkedHashMap<>(form);
        posted.put("sign_type", "RSA2");
        posted.put("sign", sign(content));
        String url = Http.isEmpty(notifyUrl) ? trade.notifyUrl : notifyUrl;
        Map<String, Object> result = Http.map("out_trade_no", trade.outTradeNo, "trade_no", trade.tradeNo,
                "trade_status", form.get("trade_status"), "notify_url", url);
        Http.notifyAndAnswer(ex, url, "the trade has no notify_url and none was given", result, posted, false);
    }

    // ---- the bill ---------------------------------------------------------------------------

    /** The detail lines (25 columns) of the app's payments and refunds made on that day, by time. */
    private static List<String> billLines(String appId, LocalDate day) {
        TreeMap<String, String> lines = new TreeMap<>();
        synchronized (LOCK) {
            for (Trade t : BY_OUT_TRADE_NO.values()) {
                if (appId == null || !appId.equals(t.appId)) {
                    continue;
                }
                String remark = !Http.isEmpty(t.body) ? t.body : t.passbackParams;
                if (t.paid != null && t.paid.toLocalDate().equals(day)) {
                    lines.put(TIME_MS.format(t.paid) + t.tradeNo + "#", row(t, "交易", t.paid, money(t.totalAmount), "",
                            money(fee(t.totalAmount).negate()), remark));
                }
                for (Refund r : t.refunds) {
                    if (r.time.toLocalDate().equals(day)) {
                        lines.put(TIME_MS.format(r.time) + t.tradeNo + r.outRequestNo, row(t, "退款", r.time,
                                money(r.amount.negate()), r.outRequestNo, money(fee(r.amount)), remark));
                    }
                }
            }
        }
        return new ArrayList<>(lines.values());
    }

    private static BigDecimal fee(BigDecimal amount) {
        return amount.multiply(FEE_RATE).setScale(2, RoundingMode.HALF_UP);
    }

    private static String row(Trade t, String type, LocalDateTime finished, String realAmount, String refundNo,
                              String serviceFee, String remark) {
        String[] cells = {
            t.tradeNo, t.outTradeNo, type, t.subject, time(t.created), time(finished), "", "", "", "",
            t.buyerLogonId, money(t.totalAmount), realAmount, "0.00", "0.00", "0.00", "0.00", "0.00", "",
            "0.00", "0.00", refundNo, serviceFee, "0.00", remark,
        };
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cells.length; i++) {
            String cell = cells[i] == null ? "" : cells[i].replace(',', ' ').replace('\r', ' ').replace('\n', ' ');
            sb.append(i == 0 ? "" : ",").append(cell);
        }
        return sb.toString();
    }

    private static void bill(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        // "", "alipay", "bill", appId, "yyyy-MM-dd.zip"
        LocalDate day;
        try {
            day = parts.length == 5 && parts[4].endsWith(".zip")
                    ? LocalDate.parse(parts[4].substring(0, parts[4].length() - 4)) : null;
        } catch (DateTimeParseException e) {
            day = null;
        }
        if (day == null) {
            Http.sendText(ex, 404, "expected /alipay/bill/<app_id>/<yyyy-MM-dd>.zip");
            return;
        }
        String appId = parts[3];
        String pid = pid(appId);
        List<String> lines = billLines(appId, day);
        int payCount = 0;
        int refundCount = 0;
        BigDecimal payAmount = BigDecimal.ZERO;
        BigDecimal refundAmount = BigDecimal.ZERO;
        BigDecimal feeTotal = BigDecimal.ZERO;
        for (String line : lines) {
            String[] cells = line.split(",", -1);
            if ("交易".equals(cells[2])) {
                payCount++;
                payAmount = payAmount.add(new BigDecimal(cells[12]));
            } else {
                refundCount++;
                refundAmount = refundAmount.add(new BigDecimal(cells[12]));
            }
            feeTotal = feeTotal.add(new BigDecimal(cells[22]));
        }
        String now = BILL_TITLE.format(now());
        String range = "#起始日期：[" + BILL_TITLE.format(day.atStartOfDay()) + "]   终止日期：["
                + BILL_TITLE.format(day.plusDays(1).atStartOfDay()) + "]";

        StringBuilder detail = new StringBuilder();
        detail.append("#支付宝业务明细查询\r\n");
        detail.append("#账号：[").append(pid).append("]\r\n");
        detail.append(range).append("\r\n");
        detail.append("#-----------------------------------------业务明细列表----------------------------------------\r\n");
        detail.append("支付宝交易号,商户订单号,业务类型,商品名称,创建时间,完成时间,门店编号,门店名称,操作员,终端号,对方账户,"
                + "订单金额（元）,商家实收（元）,支付宝红包（元）,集分宝（元）,支付宝优惠（元）,商家优惠（元）,券核销金额（元）,券名称,"
                + "商家红包消费金额（元）,卡消费金额（元）,退款批次号/请求号,服务费（元）,分润（元）,备注\r\n");
        for (String line : lines) {
            detail.append(line).append("\r\n");
        }
        detail.append("#-----------------------------------------业务明细列表结束------------------------------------\r\n");
        detail.append("#交易合计：").append(payCount).append("笔，商家实收共").append(money(payAmount))
                .append("元，商家优惠共0.00元\r\n");
        detail.append("#退款合计：").append(refundCount).append("笔，商家实收退款共").append(money(refundAmount))
                .append("元，商家优惠退款共0.00元\r\n");
        detail.append("#导出时间：[").append(now).append("]\r\n");

        StringBuilder summary = new StringBuilder();
        summary.append("#支付宝业务汇总查询\r\n");
        summary.append("#账号：[").append(pid).append("]\r\n");
        summary.append(range).append("\r\n");
        summary.append("#-----------------------------------------业务汇总列表----------------------------------------\r\n");
        summary.append("门店编号,门店名称,交易订单总笔数,退款订单总笔数,已收入总金额（元）,商家实收（元）,服务费（元）,实收净额（元）\r\n");
        summary.append(",合计,").append(payCount).append(',').append(refundCount).append(',')
                .append(money(payAmount.add(refundAmount))).append(',').append(money(payAmount.add(refundAmount)))
                .append(',').append(money(feeTotal)).append(',')
                .append(money(payAmount.add(refundAmount).add(feeTotal))).append("\r\n");
        summary.append("#-----------------------------------------业务汇总列表结束------------------------------------\r\n");
        summary.append("#导出时间：[").append(now).append("]\r\n");

        String prefix = pid + "_" + DAY.format(day) + "_";
        byte[] zip = Http.zip(StandardCharsets.UTF_8, GBK, prefix + "业务明细.csv", detail.toString(),
                prefix + "业务明细(汇总).csv", summary.toString());
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + pid + "_" + DAY.format(day) + ".csv.zip\"");
        Http.sendBytes(ex, 200, "application/zip", zip);
    }
}
