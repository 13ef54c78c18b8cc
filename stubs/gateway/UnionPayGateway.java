/*
 * Part of the gateway stand-in: a stand-in for the UnionPay online gateway (ACP 5.1.0, certificate
 * signing, signMethod 01), as the server's unionpay.UnionPayClient calls it through the SDK
 * stand-in unionpay.sdk.AcpService, at the URLs of acp_sdk.properties (002_server resources). Not a
 * rebuild of UnionPay: each answer is built from the request's own values and the orders this
 * stand-in has answered, kept in memory (orderId -> merId, amount, state, queryId, refunds); a
 * restart forgets them. Amounts are in fen, as in the request; times yyyyMMddHHmmss.
 *
 * Certificates, made for the run with the JDK's keytool, under target/gateway/unionpay/ (relative
 * to the working directory, the project root): made at start unless the files are already there,
 * and kept across restarts.
 *   unionpay-sign.p12  the stand-in's signing key and self-signed certificate (password unionpay)
 *   verify.cer         that certificate (PEM), written at each start: what the SDK settings trust
 *                      (acpsdk.verifyCert.path)
 *   merchant.p12       a merchant signing certificate for tests and tries (PKCS#12, password
 *                      000000): the merchant's signCertPath / signCertPwd in mch_chan.param
 *   other-sign.p12     a second key nobody trusts (see merId ...9999 below)
 *
 * Requests are form posts (x-www-form-urlencoded, UTF-8). A request whose certId is the serial of
 * merchant.p12 has its signature checked (SHA256withRSA, Base64, over all fields but signature,
 * sorted by name, k=v joined with &) and is refused with respCode 11 when it fails; requests of
 * other certificates are answered unchecked (a line in the log says so). Answers are the raw
 * k=v& text (not URL-encoded) of: version, encoding, signMethod, txnType, txnSubType, bizType,
 * accessType, merId, orderId, txnTime, txnAmt, currencyCode as in the request, respCode, respMsg
 * and the fields named below, plus signature, signed the same way with unionpay-sign.p12. For
 * tests of refused answers: a merId ending in 9999 gets its answers signed with other-sign.p12,
 * which the program does not trust.
 *
 * POST /unionpay/gateway/api/backTransReq.do  (acpsdk.backTransUrl), by txnType / txnSubType:
 *   01/07  QR code apply (merchant-presented code) {orderId, txnAmt}: the order waits for payment;
 *          -> qrCode, a URL of this stand-in (GET shows a small page whose button pays the order
 *          through /unionpay/test/pay)
 *   01/06  customer-presented code pay {orderId, txnAmt, qrNo}: a qrNo that is not 19 digits
 *          starting with 62 is refused (respCode 01); any other pays at once -> queryId, traceNo,
 *          traceTime, settleAmt, settleCurrencyCode, settleDate
 *   04/00  refund {orderId, origQryId, txnAmt}: origQryId must be the queryId of a paid consumption
 *          (else respCode 35); at most what is left unrefunded (else respCode 01); accepted at once
 *          -> queryId, origQryId
 *   A consumption or refund orderId already known is refused (respCode 12, 重复交易); a missing
 *   orderId or a txnAmt that is not a positive number of fen is refused (respCode 10); any other
 *   txnType / txnSubType gets respCode 01.
 * POST /unionpay/gateway/api/queryTrans.do  (acpsdk.singleQueryUrl) {orderId, txnTime}: the order
 *   (consumption or refund) by orderId; txnTime is not matched. respCode 00 with origRespCode 00
 *   (paid / refund accepted; queryId, traceNo, settleAmt) or 05 (waiting for payment); unknown
 *   orderId: respCode 34 (查无此交易).
 * POST /unionpay/gateway/api/frontTransReq.do  (acpsdk.frontTransUrl): the browser form the program
 *   builds for a gateway payment (01/01); the order waits for payment and the answer is a small
 *   page (text/html) whose button pays it through /unionpay/test/pay.
 *
 * For tests and tries only (UnionPay has the payer pay in the bank app):
 *   POST /unionpay/test/pay?orderId=...  marks a waiting consumption paid (queryId, traceNo,
 *        settleDate); a paid one stays as it is. Answers the order as JSON; 404 when unknown. No
 *        notification is posted: the program has no receiver for UnionPay's back notification.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class UnionPayGateway {

    private static final Path CERT_DIR = Paths.get("target", "gateway", "unionpay");
    private static final String STORE_PWD = "unionpay";
    private static final String MERCHANT_PWD = "000000";
    private static final String BAD_SIGN_SUFFIX = "9999";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final DateTimeFormatter TRACE_TIME = DateTimeFormatter.ofPattern("MMddHHmmss");
    private static final DateTimeFormatter SETTLE_DATE = DateTimeFormatter.ofPattern("MMdd");
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 1_000_000);
    /** The request fields every answer repeats. */
    private static final String[] ECHO = {"version", "encoding", "signMethod", "txnType", "txnSubType", "bizType",
            "accessType", "merId", "orderId", "txnTime", "txnAmt", "currencyCode"};

    private static final String WAIT = "WAIT";
    private static final String PAID = "PAID";

    /** A consumption or a refund as this stand-in answered it. Changed only under LOCK. */
    private static final class Order {
        String merId;
        String orderId;
        String txnTime;
        long amount;
        boolean refund;
        String origQryId;
        String state = WAIT;
        String queryId;
        String traceNo;
        String traceTime;
        String settleDate;
        long refunded;

        Map<String, Object> json() {
            return Http.map("merId", merId, "orderId", orderId, "txnTime", txnTime, "txnAmt", amount,
                    "refund", refund, "origQryId", origQryId, "state", state, "queryId", queryId,
                    "refunded", refunded);
        }
    }

    private static final Object LOCK = new Object();
    private static final Map<String, Order> BY_ORDER_ID = new ConcurrentHashMap<>();
    private static final Map<String, Order> BY_QUERY_ID = new ConcurrentHashMap<>();

    private static PrivateKey signKey;
    private static PrivateKey otherKey;
    private static X509Certificate merchantCert;

    private UnionPayGateway() {
    }

    static void register(HttpServer server) throws Exception {
        loadOrMakeCerts();
        Http.route(server, "/unionpay/gateway/api/backTransReq.do", UnionPayGateway::backTrans);
        Http.route(server, "/unionpay/gateway/api/queryTrans.do", UnionPayGateway::query);
        Http.route(server, "/unionpay/gateway/api/frontTransReq.do", UnionPayGateway::frontTrans);
        Http.route(server, "/unionpay/qr/", UnionPayGateway::qr);
        Http.route(server, "/unionpay/test/pay", UnionPayGateway::testPay);
    }

    // ---- certificates -----------------------------------------------------------------------

    private static void loadOrMakeCerts() throws Exception {
        Files.createDirectories(CERT_DIR);
        KeyStore sign = loadOrMake("unionpay-sign.p12", STORE_PWD, "CN=UnionPay gateway stand-in, O=test");
        KeyStore other = loadOrMake("other-sign.p12", STORE_PWD, "CN=Untrusted stand-in key, O=test");
        KeyStore merchant = loadOrMake("merchant.p12", MERCHANT_PWD, "CN=UnionPay test merchant, O=test");
        signKey = (PrivateKey) sign.getKey("key", STORE_PWD.toCharArray());
        otherKey = (PrivateKey) other.getKey("key", STORE_PWD.toCharArray());
        merchantCert = (X509Certificate) merchant.getCertificate("key");
        Files.writeString(CERT_DIR.resolve("verify.cer"), Keys.pem((X509Certificate) sign.getCertificate("key")));
        Http.log("unionpay: certificates in " + CERT_DIR.toAbsolutePath());
    }

    /** A PKCS#12 store with one RSA key under alias "key", made with keytool when missing. */
    private static KeyStore loadOrMake(String fileName, String password, String dname) throws Exception {
        Path file = CERT_DIR.resolve(fileName);
        if (!Files.isRegularFile(file)) {
            Path tmp = CERT_DIR.resolve(fileName + ".tmp");
            Files.deleteIfExists(tmp);
            Keys.keytool(null, "-genkeypair", "-alias", "key", "-keyalg", "RSA", "-keysize", "2048", "-sigalg", "SHA256withRSA",
                    "-validity", "3650", "-dname", dname, "-storetype", "PKCS12", "-keystore", tmp.toString(),
                    "-storepass", password, "-keypass", password, "-noprompt");
            Files.move(tmp, file);
        }
        return Keys.loadStore(file, password);
    }

    // ---- signing ----------------------------------------------------------------------------

    /** Sorted k=v joined with &, all fields but signature. */
    private static String signText(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if ("signature".equals(e.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /** True when the request may be answered: its signature holds, or it is not the test merchant's. */
    private static boolean requestSignatureHolds(Map<String, String> req) throws Exception {
        if (!merchantCert.getSerialNumber().toString().equals(req.get("certId"))) {
            Http.log("unionpay: certId " + req.get("certId") + " is not the test merchant's; signature not checked");
            return true;
        }
        String signature = req.get("signature");
        if (Http.isEmpty(signature)) {
            return false;
        }
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(merchantCert.getPublicKey());
        verifier.update(signText(req).getBytes(StandardCharsets.UTF_8));
        return verifier.verify(Base64.getDecoder().decode(signature));
    }

    /** The answer text: the request's echoed fields and the given ones, signed. */
    private static String answer(Map<String, String> req, String respCode, String respMsg, String... keyValues)
            throws Exception {
        Map<String, String> fields = new TreeMap<>();
        for (String key : ECHO) {
            if (!Http.isEmpty(req.get(key))) {
                fields.put(key, req.get(key));
            }
        }
        fields.put("respCode", respCode);
        fields.put("respMsg", respMsg);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (!Http.isEmpty(keyValues[i + 1])) {
                fields.put(keyValues[i], keyValues[i + 1]);
            }
        }
        String merId = req.get("merId");
        String text = signText(fields);
        return text + "&signature=" + Keys.sign("SHA256withRSA",
                merId != null && merId.endsWith(BAD_SIGN_SUFFIX) ? otherKey : signKey, text);
    }

    private static void reply(HttpExchange ex, String text) throws Exception {
        Http.sendText(ex, 200, text);
    }

    // ---- back transactions ------------------------------------------------------------------

    private static void backTrans(HttpExchange ex) throws Exception {
        Map<String, String> req = Http.form(Http.readBody(ex));
        if (!requestSignatureHolds(req)) {
            reply(ex, answer(req, "11", "验证签名失败"));
            return;
        }
        String type = req.get("txnType") + "/" + req.get("txnSubType");
        if (!"01/07".equals(type) && !"01/06".equals(type) && !"04/00".equals(type)) {
            reply(ex, answer(req, "01", "不支持的交易 " + type));
            return;
        }
        Long amount = fen(req.get("txnAmt"));
        if (Http.isEmpty(req.get("orderId")) || amount == null) {
            reply(ex, answer(req, "10", "报文格式错误: orderId, txnAmt"));
            return;
        }
        String text;
        synchronized (LOCK) {
            if (BY_ORDER_ID.containsKey(req.get("orderId"))) {
                text = answer(req, "12", "重复交易");
            } else if ("01/07".equals(type)) {
                Order order = newOrder(req, amount);
                text = answer(req, "00", "成功[0000000]", "qrCode", "http://" + Http.host(ex) + "/unionpay/qr/" + order.orderId);
            } else if ("01/06".equals(type)) {
                String qrNo = req.get("qrNo");
                if (qrNo == null || !qrNo.matches("62\\d{17}")) {
                    text = answer(req, "01", "付款码无效");
                } else {
                    Order order = newOrder(req, amount);
                    pay(order);
                    text = answer(req, "00", "成功[0000000]", "queryId", order.queryId, "traceNo", order.traceNo,
                            "traceTime", order.traceTime, "settleAmt", String.valueOf(order.amount),
                            "settleCurrencyCode", "156", "settleDate", order.settleDate);
                }
            } else {
                Order orig = BY_QUERY_ID.get(String.valueOf(req.get("origQryId")));
                if (orig == null || orig.refund || !PAID.equals(orig.state)) {
                    text = answer(req, "35", "原交易不存在或状态不正确");
                } else if (orig.refunded + amount > orig.amount) {
                    text = answer(req, "01", "退货金额超过原交易可退金额");
                } else {
                    orig.refunded += amount;
                    Order refund = newOrder(req, amount);
                    refund.refund = true;
                    refund.origQryId = orig.queryId;
                    pay(refund);
                    text = answer(req, "00", "成功[0000000]", "queryId", refund.queryId, "origQryId", orig.queryId);
                }
            }
        }
        reply(ex, text);
    }

    private static Order newOrder(Map<String, String> req, long amount) {
        Order order = new Order();
        order.merId = req.get("merId");
        order.orderId = req.get("orderId");
        order.txnTime = req.get("txnTime");
        order.amount = amount;
        BY_ORDER_ID.put(order.orderId, order);
        return order;
    }

    /** Marks the order done: queryId, traceNo, times. Under LOCK. */
    private static void pay(Order order) {
        if (PAID.equals(order.state)) {
            return;
        }
        LocalDateTime now = LocalDateTime.now(ZONE);
        long seq = SEQ.incrementAndGet();
        order.state = PAID;
        order.queryId = TIME.format(now) + String.format("%07d", seq % 10_000_000);
        order.traceNo = String.format("%06d", seq % 1_000_000);
        order.traceTime = TRACE_TIME.format(now);
        order.settleDate = SETTLE_DATE.format(now);
        BY_QUERY_ID.put(order.queryId, order);
    }

    /** A positive whole number of fen, or null. */
    private static Long fen(String txnAmt) {
        if (txnAmt == null || !txnAmt.matches("\\d{1,12}")) {
            return null;
        }
        long value = Long.parseLong(txnAmt);
        return value > 0 ? value : null;
    }

    // ---- query ------------------------------------------------------------------------------

    private static void query(HttpExchange ex) throws Exception {
        Map<String, String> req = Http.form(Http.readBody(ex));
        if (!requestSignatureHolds(req)) {
            reply(ex, answer(req, "11", "验证签名失败"));
            return;
        }
        String text;
        synchronized (LOCK) {
            Order order = BY_ORDER_ID.get(String.valueOf(req.get("orderId")));
            if (order == null) {
                text = answer(req, "34", "查无此交易");
            } else if (PAID.equals(order.state)) {
                text = answer(req, "00", "成功[0000000]", "origRespCode", "00", "origRespMsg", "成功[0000000]",
                        "queryId", order.queryId, "traceNo", order.traceNo, "traceTime", order.traceTime,
                        "txnAmt", String.valueOf(order.amount), "settleAmt", String.valueOf(order.amount),
                        "settleDate", order.settleDate, "origQryId", order.origQryId);
            } else {
                text = answer(req, "00", "成功[0000000]", "origRespCode", "05", "origRespMsg", "交易处理中",
                        "txnAmt", String.valueOf(order.amount));
            }
        }
        reply(ex, text);
    }

    // ---- front transaction, cashier page, test control --------------------------------------

    private static void frontTrans(HttpExchange ex) throws Exception {
        Map<String, String> req = Http.form(Http.readBody(ex));
        Long amount = fen(req.get("txnAmt"));
        if (!requestSignatureHolds(req) || Http.isEmpty(req.get("orderId")) || amount == null) {
            Http.sendText(ex, 400, "refused: signature, orderId or txnAmt");
            return;
        }
        Order order;
        synchronized (LOCK) {
            order = BY_ORDER_ID.get(req.get("orderId"));
            if (order == null) {
                order = newOrder(req, amount);
            }
        }
        cashier(ex, order);
    }

    private static void qr(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Order order = BY_ORDER_ID.get(path.substring(path.lastIndexOf('/') + 1));
        if (order == null) {
            Http.sendText(ex, 404, "no order for " + path);
            return;
        }
        cashier(ex, order);
    }

    private static void cashier(HttpExchange ex, Order order) throws Exception {
        String line;
        String payAction;
        synchronized (LOCK) {
            line = "Order " + Http.html(order.orderId) + " of merchant " + Http.html(String.valueOf(order.merId))
                    + ": " + order.amount + " fen, " + order.state;
            payAction = WAIT.equals(order.state) ? "/unionpay/test/pay?orderId=" + Http.html(order.orderId) : null;
        }
        Http.sendCashier(ex, "UnionPay", line, payAction);
    }

    private static void testPay(HttpExchange ex) throws Exception {
        Order order = BY_ORDER_ID.get(String.valueOf(Http.query(ex).get("orderId")));
        if (order == null || order.refund) {
            Http.sendJson(ex, 404, Http.map("error", "no consumption with that orderId"));
            return;
        }
        Map<String, Object> json;
        synchronized (LOCK) {
            pay(order);
            json = order.json();
        }
        Http.sendJson(ex, 200, json);
    }
}
