/*
 * Part of the gateway stand-in: a stand-in for the ICBC open-API gateway (gw.open.icbc.com.cn), as
 * the server calls it from ICBCPayServiceImpl through the ICBC SDK stand-in's DefaultIcbcClient
 * (stubs/src/main/java/com/icbc/api; the setting icbc.gatewayUrl points here:
 * http://127.0.0.1:18080/icbc), for the B2C online aggregate payment (聚合支付B2C线上), plus the
 * payment notification ICBC posts to the order's mer_url. Not a rebuild of ICBC: each answer is built
 * from the request's own biz_content and the orders this stand-in has answered, kept in memory
 * (out_trade_no -> amount, state, order_id, refunds); a restart forgets them. Times are Beijing
 * time. Amounts are in fen, as in the requests.
 *
 * Keys, made for the run, under target/gateway/icbc/ (relative to the working directory, the
 * project root): generated at start unless the files are already there, and kept across restarts.
 *   icbc-public.txt    the stand-in's ICBC gateway public key (Base64 X.509): what a merchant
 *                      configures as ICBC's public key (mch_chan param mchPublicKey, the client's
 *                      icbcPublicKey); answers and notifications are checked with it
 *   icbc-private.txt   the stand-in's own signing key (PKCS8 Base64); nobody else needs it
 *   app-private.txt    an app (merchant) key pair for tests: the merchant's appPrivateKey (PKCS8
 *   app-public.txt     Base64) and its public half. Request signatures are not checked, so any valid
 *                      RSA private key works as the merchant key.
 * GET /icbc/test/keys answers {icbcPublicKey, appPrivateKey, appPublicKey} as JSON, for tests.
 *
 * Requests (DefaultIcbcClient's wire format): a form POST with app_id, msg_id, format, charset,
 * sign_type, timestamp, biz_content (JSON of the business fields) and sign. Each answer is
 * {"response_biz_content":{...},"sign":"..."}, sign being Base64 of SHA256withRSA (SHA1withRSA when
 * the request's sign_type is RSA) over the exact text of the response_biz_content value with the
 * stand-in's key. response_biz_content holds return_code (0 success), return_msg and the request's
 * msg_id; refusals: 400011 a missing or bad field, 400021 the order is already paid, 400031 the
 * order is unknown or not paid, 400032 more than is left unrefunded, 400041 no such refund.
 *   POST /icbc/api/cardbusiness/aggregatepay/b2c/online/consumepurchase/V1  {mer_id, out_trade_no,
 *        total_fee, mer_url, shop_appid, icbc_appid, open_id, attach, access_type, ...}: the order
 *        waits for payment, kept with the request's values (again so for an out_trade_no that is not
 *        paid yet, keeping its order_id) -> order_id, out_trade_no, total_amt, and wx_data_package:
 *        the JSON text of the WeChat JSAPI pay parameters {appid (shop_appid), timestamp, noncestr,
 *        package "prepay_id=...", signtype RSA, sign}
 *   POST /icbc/api/cardbusiness/aggregatepay/b2c/online/merrefund/V1  {mer_id, out_trade_no,
 *        outtrx_serial_no, ret_total_amt, ...}: only a paid order, at most what is left unrefunded;
 *        the refund succeeds at once -> intrx_serial_no, outtrx_serial_no, out_trade_no,
 *        ret_total_amt. Repeating an outtrx_serial_no answers the same refund.
 *   POST /icbc/api/cardbusiness/aggregatepay/b2c/online/refundqry/V1  {mer_id, out_trade_no,
 *        outtrx_serial_no} -> pay_status 0 (refunded), intrx_serial_no, outtrx_serial_no,
 *        reject_amt (the refund's amount), out_trade_no
 *
 * For tests and tries only (ICBC itself has the payer pay in WeChat, and posts its notification on
 * its own):
 *   POST /icbc/test/pay?out_trade_no=...[&notify_url=...]  marks a waiting order paid (a paid one
 *        stays as it is) and posts the payment notification, a form: from, api, app_id, charset,
 *        format, timestamp, sign_type RSA2, biz_content (JSON: return_code 0, return_msg, msg_id,
 *        mer_id, total_amt, payment_amt, total_disc_amt, out_trade_no, order_id, pay_time
 *        yyyy-MM-dd'T'HH:mm:ss, attach, third_trade_no, pay_type, access_type) and sign: Base64 of
 *        SHA256withRSA with the stand-in's key over every other non-empty parameter, sorted by name,
 *        joined as k1=v1&k2=v2 (values not URL-encoded); to notify_url if given, else to the order's
 *        mer_url. Answers JSON with the order, what the notify URL answered, and the notification
 *        posted; 404 for an unknown order.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class IcbcGateway {

    private static final Path KEY_DIR = Paths.get("target", "gateway", "icbc");
    private static final String API = "/icbc/api/cardbusiness/aggregatepay/b2c/online/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter PAY_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 10_000_000_000L * 1000);

    /** A refund of an order. */
    private static final class Refund {
        final String outtrxSerialNo;
        final String intrxSerialNo;
        final long amount;

        Refund(String outtrxSerialNo, String intrxSerialNo, long amount) {
            this.outtrxSerialNo = outtrxSerialNo;
            this.intrxSerialNo = intrxSerialNo;
            this.amount = amount;
        }
    }

    /** An order as this stand-in answered it. Changed only under LOCK. */
    private static final class Order {
        String appId;
        String merId;
        String outTradeNo;
        String orderId;
        long totalFee;
        String merUrl;
        String attach;
        String accessType;
        LocalDateTime paid;
        final List<Refund> refunds = new ArrayList<>();

        long refunded() {
            long sum = 0;
            for (Refund r : refunds) {
                sum += r.amount;
            }
            return sum;
        }

        Refund refund(String outtrxSerialNo) {
            for (Refund r : refunds) {
                if (r.outtrxSerialNo.equals(outtrxSerialNo)) {
                    return r;
                }
            }
            return null;
        }
    }

    private static final Object LOCK = new Object();
    private static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();

    private static PrivateKey icbcPrivateKey;
    private static String icbcPublicKey;
    private static String appPrivateKey;
    private static String appPublicKey;

    private IcbcGateway() {
    }

    static void register(HttpServer server) throws Exception {
        loadOrMakeKeys();
        Http.route(server, API + "consumepurchase/V1", ex -> api(ex, IcbcGateway::consumePurchase));
        Http.route(server, API + "merrefund/V1", ex -> api(ex, IcbcGateway::merRefund));
        Http.route(server, API + "refundqry/V1", ex -> api(ex, IcbcGateway::refundQuery));
        Http.route(server, "/icbc/test/pay", IcbcGateway::testPay);
        Http.route(server, "/icbc/test/keys", ex -> Http.sendJson(ex, 200, Http.map(
                "icbcPublicKey", icbcPublicKey, "appPrivateKey", appPrivateKey, "appPublicKey", appPublicKey)));
    }

    // ---- keys -------------------------------------------------------------------------------

    private static void loadOrMakeKeys() throws Exception {
        String[] icbc = Keys.loadOrMakePair(KEY_DIR, "icbc-private.txt", "icbc-public.txt");
        String[] app = Keys.loadOrMakePair(KEY_DIR, "app-private.txt", "app-public.txt");
        icbcPrivateKey = Keys.privateKey(icbc[0]);
        icbcPublicKey = icbc[1];
        appPrivateKey = app[0];
        appPublicKey = app[1];
        Http.log("icbc: keys in " + KEY_DIR.toAbsolutePath());
    }

    /** SHA256withRSA (SHA1withRSA for sign_type RSA) over the text's UTF-8 bytes with the stand-in's key, Base64. */
    private static String sign(String content, String signType) throws Exception {
        return Keys.sign("RSA".equals(signType) ? "SHA1withRSA" : "SHA256withRSA", icbcPrivateKey, content);
    }

    // ---- the API ----------------------------------------------------------------------------

    /** The business part of one API: the request's parameters and biz_content -> response_biz_content. */
    private interface Api {
        Map<String, Object> answer(Map<String, String> params, Map<String, Object> biz);
    }

    @SuppressWarnings("unchecked")
    private static void api(HttpExchange ex, Api api) throws Exception {
        Map<String, String> params = Http.query(ex);
        String body = Http.readBody(ex);
        if (!body.isEmpty()) {
            params.putAll(Http.form(body));
        }
        Http.log("icbc: app_id=" + params.get("app_id") + " biz_content=" + params.get("biz_content"));
        String text = params.get("biz_content");
        Object value = Http.isEmpty(text) ? null : Http.parseJson(text);
        Map<String, Object> biz = value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
        Map<String, Object> node = api.answer(params, biz);
        node.put("msg_id", params.get("msg_id"));
        String content = Http.toJson(node);
        String answer = "{\"response_biz_content\":" + content + ",\"sign\":\"" + sign(content, params.get("sign_type")) + "\"}";
        Http.send(ex, 200, "application/json; charset=UTF-8", answer);
    }

    private static Map<String, Object> ok() {
        return Http.map("return_code", 0, "return_msg", "success");
    }

    private static Map<String, Object> refused(int code, String msg) {
        return Http.map("return_code", code, "return_msg", msg);
    }

    /** A positive whole number of fen, or -1. */
    private static long fen(Object value) {
        try {
            long fen = Long.parseLong(String.valueOf(value));
            return fen > 0 ? fen : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static LocalDateTime now() {
        return LocalDateTime.now(ZONE);
    }

    private static String serialNo() {
        return DAY.format(now()) + String.format("%016d", SEQ.incrementAndGet() % 10_000_000_000_000_000L);
    }

    private static Map<String, Object> consumePurchase(Map<String, String> params, Map<String, Object> biz) {
        String outTradeNo = Http.str(biz, "out_trade_no");
        long totalFee = fen(biz.get("total_fee"));
        if (Http.isEmpty(Http.str(biz, "mer_id")) || Http.isEmpty(outTradeNo)) {
            return refused(400011, "mer_id 和 out_trade_no 不能为空");
        }
        if (totalFee < 0) {
            return refused(400011, "total_fee 不正确: " + biz.get("total_fee"));
        }
        synchronized (LOCK) {
            Order order = ORDERS.get(outTradeNo);
            if (order != null && order.paid != null) {
                return refused(400021, "订单已支付");
            }
            if (order == null) {
                order = new Order();
                order.outTradeNo = outTradeNo;
                order.orderId = serialNo();
                ORDERS.put(outTradeNo, order);
            }
            order.appId = params.get("app_id");
            order.merId = Http.str(biz, "mer_id");
            order.totalFee = totalFee;
            order.merUrl = Http.str(biz, "mer_url");
            order.attach = Http.str(biz, "attach");
            order.accessType = Http.str(biz, "access_type");

            String appId = Http.str(biz, "shop_appid");
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            String nonce = Long.toHexString(RANDOM.nextLong());
            String pkg = "prepay_id=wx" + order.orderId;
            Map<String, Object> wx = Http.map("appid", appId, "timestamp", timestamp, "noncestr", nonce,
                    "package", pkg, "signtype", "RSA");
            try {
                wx.put("sign", sign(appId + "\n" + timestamp + "\n" + nonce + "\n" + pkg + "\n", "RSA2"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Map<String, Object> node = ok();
            node.put("order_id", order.orderId);
            node.put("out_trade_no", outTradeNo);
            node.put("total_amt", String.valueOf(totalFee));
            node.put("wx_data_package", Http.toJson(wx));
            return node;
        }
    }

    private static Map<String, Object> merRefund(Map<String, String> params, Map<String, Object> biz) {
        String outtrxSerialNo = Http.str(biz, "outtrx_serial_no");
        long amount = fen(biz.get("ret_total_amt"));
        if (Http.isEmpty(outtrxSerialNo) || amount < 0) {
            return refused(400011, "outtrx_serial_no 或 ret_total_amt 不正确");
        }
        synchronized (LOCK) {
            Order order = ORDERS.get(String.valueOf(Http.str(biz, "out_trade_no")));
            if (order == null || order.paid == null) {
                return refused(400031, "原订单不存在或未支付");
            }
            Refund refund = order.refund(outtrxSerialNo);
            if (refund == null) {
                if (amount > order.totalFee - order.refunded()) {
                    return refused(400032, "退款金额超过可退金额");
                }
                refund = new Refund(outtrxSerialNo, serialNo(), amount);
                order.refunds.add(refund);
            }
            Map<String, Object> node = ok();
            node.put("intrx_serial_no", refund.intrxSerialNo);
            node.put("outtrx_serial_no", refund.outtrxSerialNo);
            node.put("out_trade_no", order.outTradeNo);
            node.put("ret_total_amt", String.valueOf(refund.amount));
            return node;
        }
    }

    private static Map<String, Object> refundQuery(Map<String, String> params, Map<String, Object> biz) {
        synchronized (LOCK) {
            Order order = ORDERS.get(String.valueOf(Http.str(biz, "out_trade_no")));
            Refund refund = order == null ? null : order.refund(String.valueOf(Http.str(biz, "outtrx_serial_no")));
            if (refund == null) {
                return refused(400041, "退款记录不存在");
            }
            Map<String, Object> node = ok();
            node.put("pay_status", "0");
            node.put("intrx_serial_no", refund.intrxSerialNo);
            node.put("outtrx_serial_no", refund.outtrxSerialNo);
            node.put("out_trade_no", order.outTradeNo);
            node.put("reject_amt", String.valueOf(refund.amount));
            return node;
        }
    }

    // ---- the payment notification (test control path) ---------------------------------------

    private static void testPay(HttpExchange ex) throws Exception {
        if (!"POST".equals(ex.getRequestMethod())) {
            Http.sendText(ex, 405, "POST only");
            return;
        }
        Map<String, String> q = Http.query(ex);
        Order order = q.get("out_trade_no") == null ? null : ORDERS.get(q.get("out_trade_no"));
        if (order == null) {
            Http.sendText(ex, 404, "no ICBC order " + q.get("out_trade_no"));
            return;
        }
        Map<String, String> form = new TreeMap<>();
        synchronized (LOCK) {
            if (order.paid == null) {
                order.paid = now();
            }
            Map<String, Object> biz = Http.map("return_code", 0, "return_msg", "success",
                    "msg_id", serialNo(), "mer_id", order.merId, "total_amt", String.valueOf(order.totalFee),
                    "payment_amt", String.valueOf(order.totalFee), "total_disc_amt", "0",
                    "out_trade_no", order.outTradeNo, "order_id", order.orderId, "pay_time", PAY_TIME.format(order.paid),
                    "attach", order.attach, "third_trade_no", "4200" + order.orderId, "pay_type", "9",
                    "access_type", order.accessType);
            form.put("from", "icbc-api");
            form.put("api", "/api/cardbusiness/aggregatepay/b2c/online/consumepurchase/V1");
            form.put("app_id", order.appId);
            form.put("charset", "UTF-8");
            form.put("format", "json");
            form.put("timestamp", TIME.format(now()));
            form.put("sign_type", "RSA2");
            form.put("biz_content", Http.toJson(biz));
        }
        String content = Keys.signedContent(form);
        Map<String, String> posted = new LinkedHashMap<>(form);
        posted.put("sign", sign(content, "RSA2"));
        String url = Http.isEmpty(q.get("notify_url")) ? order.merUrl : q.get("notify_url");
        Map<String, Object> result = Http.map("out_trade_no", order.outTradeNo, "order_id", order.orderId,
                "notify_url", url);
        Http.notifyAndAnswer(ex, url, "the order has no mer_url and none was given", result, posted, false);
    }
}
