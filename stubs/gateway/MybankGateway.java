/*
 * Part of the gateway stand-in: a stand-in for MYbank's (网商银行) bkcloudfunds (云资金) open API, as
 * the server's DefaultMybankClient (stubs/src/main/java/.../server/mybank) calls it from
 * addition/MybankAddition (bill.pay) and mybank/business/MybankProfitSharing (order.share,
 * refund.share.apply), and the share-result notification the bank posts back. Not a rebuild of
 * MyBank: each answer is built from the request's own values and the orders this stand-in has
 * answered, kept in memory (a restart forgets them).
 *
 * Wire format (DefaultMybankClient's header comment): a request is
 *   <?xml ...?><document><request id="request"><head>Version, AppId, Function, ReqTime, ReqTimeZone,
 *   ReqMsgId, InputCharset, SignType</head><body>one element per field</body></request>
 *   <Signature>Base64</Signature></document>
 * POSTed to /mybank (the setting mybank.serverUrl). The answer has the same shape with
 * <response id="response">, its head echoing Version, AppId, Function and ReqMsgId with RespTime,
 * its body a RespInfo (ResultStatus S / F, ResultCode, ResultMsg) and the answer fields; Signature
 * is SHA256withRSA (Base64) over the exact text from "<response" to "</response>" with the bank key
 * below. Request signatures are not checked: any institution key works.
 *
 * Keys, made for the run, under target/gateway/mybank/ (relative to the working directory, the
 * project root): generated at start unless the files are already there, and kept across restarts.
 *   bank-private.txt / bank-public.txt  the bank's pair (PKCS8 / X.509, Base64): answers and
 *                       notifications are signed with the private half; the public half is what an
 *                       institution configures as MyBank's public key (mch_chan param publicKey,
 *                       pay_isv_third.public_key)
 *   isv-private.txt / isv-public.txt    an institution pair for tests: the institution's privateKey
 *                       (mch_chan param privateKey, pay_isv_third.private_key), with which the
 *                       program signs its requests and its replies to notifications
 * GET /mybank/test/keys answers them as JSON {bankPublicKey, isvPrivateKey, isvPublicKey}.
 *
 * Functions (head Function):
 *   ant.mybank.bkcloudfunds.bill.pay            {IsvOrgId, PayeeMerchantId, OutTradeNo, TotalAmount
 *                      (fen), Currency, TradeType, Body} -> OrderNo (MyBank's order number, the same
 *                      again for an OutTradeNo already paid), OutTradeNo, TotalAmount
 *   ant.mybank.bkcloudfunds.order.share         {IsvOrgId, MerchantId, RelateOrderNo (an OrderNo of
 *                      bill.pay), OutTradeNo (the share's number), TotalAmount (fen), Currency,
 *                      PayeeFundDetails} -> OutTradeNo, ShareOrderNo, RelateOrderNo, TotalAmount; the
 *                      share waits for its result (the notification below). Refused (F
 *                      ORDER_NOT_EXIST) when RelateOrderNo is not an order this stand-in paid, and
 *                      (F AMOUNT_EXCEED) when the order's shares would pass its amount; a refusal
 *                      also answers the request's OutTradeNo. A repeated OutTradeNo answers the
 *                      same share.
 *   ant.mybank.bkcloudfunds.refund.share.apply  {IsvOrgId, MerchantId, RelateOrderNo, OutTradeNo (the
 *                      refund's number), TotalAmount, Currency, PayerFundDetails, Reason} ->
 *                      OutTradeNo, ShareRefundOrderNo, RelateOrderNo, TotalAmount; refused
 *                      (F ORDER_NOT_EXIST) for an order this stand-in did not pay
 *   A missing field is refused with F PARAM_ILLEGAL, an amount that is not a positive whole number
 *   of fen with F AMOUNT_ILLEGAL, any other function with F FUNCTION_NOT_SUPPORT.
 *
 * For tests and tries only (MyBank posts its notifications on its own, to the URL an institution
 * gave it when it signed up):
 *   POST /mybank/test/share-notify?out_trade_no=<share number>[&status=SUCCESS|FAIL][&notify_url=...]
 *        settles a share (default SUCCESS) and builds its notification, a request document signed
 *        with the bank key: Function ant.mybank.bkcloudfunds.order.share.notify, the share's AppId,
 *        body OutTradeNo, RelateOrderNo, TotalAmount, Status, ErrorCode / ErrorDesc (FAIL only),
 *        ShareDate (yyyyMMddHHmmss). Posts it (application/xml) to notify_url when given. Answers
 *        JSON {notification, notifyAnswer}; 404 for an unknown share.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.StringReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.PrivateKey;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

final class MybankGateway {

    private static final Path KEY_DIR = Paths.get("target", "gateway", "mybank");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 10_000_000_000L * 1000);

    /** A bill.pay this stand-in answered: MyBank's order. */
    private static final class Order {
        String orderNo;
        String outTradeNo;
        long amount;
        long shared;
    }

    /** An order.share this stand-in answered. */
    private static final class Share {
        String appId;
        String outTradeNo;
        String shareOrderNo;
        String relateOrderNo;
        long amount;
    }

    private static final Object LOCK = new Object();
    private static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, Order> ORDERS_BY_OUT_TRADE_NO = new ConcurrentHashMap<>();
    private static final Map<String, Share> SHARES = new ConcurrentHashMap<>();
    private static final Map<String, String> REFUNDS = new ConcurrentHashMap<>();

    private static PrivateKey bankPrivateKey;
    private static String bankPublicKey;
    private static String isvPrivateKey;
    private static String isvPublicKey;

    private MybankGateway() {
    }

    static void register(HttpServer server) throws Exception {
        loadOrMakeKeys();
        Http.route(server, "/mybank/test/share-notify", MybankGateway::testShareNotify);
        Http.route(server, "/mybank/test/keys", ex -> Http.sendJson(ex, 200, Http.map(
                "bankPublicKey", bankPublicKey, "isvPrivateKey", isvPrivateKey, "isvPublicKey", isvPublicKey)));
        Http.route(server, "/mybank", MybankGateway::api);
    }

    // ---- keys -------------------------------------------------------------------------------

    private static void loadOrMakeKeys() throws Exception {
        String[] bank = Keys.loadOrMakePair(KEY_DIR, "bank-private.txt", "bank-public.txt");
        String[] isv = Keys.loadOrMakePair(KEY_DIR, "isv-private.txt", "isv-public.txt");
        bankPrivateKey = Keys.privateKey(bank[0]);
        bankPublicKey = bank[1];
        isvPrivateKey = isv[0];
        isvPublicKey = isv[1];
        Http.log("mybank: keys in " + KEY_DIR.toAbsolutePath());
    }

    /** The document with a Signature of its &lt;part&gt; element (bank key) before &lt;/document&gt;. */
    private static String signed(String xml, String part) throws Exception {
        int start = xml.indexOf("<" + part + " ");
        String closing = "</" + part + ">";
        int end = xml.lastIndexOf(closing) + closing.length();
        String sign = Keys.sign("SHA256withRSA", bankPrivateKey, xml.substring(start, end));
        int doc = xml.lastIndexOf("</document>");
        return xml.substring(0, doc) + "<Signature>" + sign + "</Signature>" + xml.substring(doc);
    }

    // ---- /mybank ----------------------------------------------------------------------------

    private static void api(HttpExchange ex) throws Exception {
        if (!"/mybank".equals(ex.getRequestURI().getPath())) {
            Http.sendText(ex, 404, "unknown path");
            return;
        }
        Element request = child(parse(Http.readBody(ex)).getDocumentElement(), "request");
        Map<String, String> head = Http.xmlFields(child(request, "head"));
        Map<String, String> body = Http.xmlFields(child(request, "body"));
        String function = head.getOrDefault("Function", "");
        Map<String, String> answer;
        switch (function) {
            case "ant.mybank.bkcloudfunds.bill.pay":
                answer = billPay(body);
                break;
            case "ant.mybank.bkcloudfunds.order.share":
                answer = orderShare(head.get("AppId"), body);
                answer.put("OutTradeNo", body.get("OutTradeNo"));
                break;
            case "ant.mybank.bkcloudfunds.refund.share.apply":
                answer = refundShareApply(body);
                break;
            default:
                answer = fail("FUNCTION_NOT_SUPPORT", "function not supported: " + function);
        }
        Http.log("mybank " + function + " -> " + answer);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><document><response id=\"response\"><head>"
                + element("Version", head.get("Version")) + element("AppId", head.get("AppId"))
                + element("Function", function) + element("RespTime", now()) + element("RespTimeZone", "UTC+8")
                + element("ReqMsgId", head.get("ReqMsgId")) + element("InputCharset", "UTF-8")
                + element("SignType", "RSA") + "</head><body>" + body(answer) + "</body></response></document>";
        Http.send(ex, 200, "application/xml; charset=UTF-8", signed(xml, "response"));
    }

    private static Map<String, String> billPay(Map<String, String> body) {
        Map<String, String> refused = require(body, "IsvOrgId", "OutTradeNo", "TotalAmount");
        if (refused != null) {
            return refused;
        }
        long amount = fen(body.get("TotalAmount"));
        Order order;
        synchronized (LOCK) {
            order = ORDERS_BY_OUT_TRADE_NO.get(body.get("OutTradeNo"));
            if (order == null) {
                order = new Order();
                order.orderNo = "MYB" + SEQ.incrementAndGet();
                order.outTradeNo = body.get("OutTradeNo");
                order.amount = amount;
                ORDERS.put(order.orderNo, order);
                ORDERS_BY_OUT_TRADE_NO.put(order.outTradeNo, order);
            }
        }
        Map<String, String> answer = success();
        answer.put("OrderNo", order.orderNo);
        answer.put("OutTradeNo", order.outTradeNo);
        answer.put("TotalAmount", String.valueOf(order.amount));
        return answer;
    }

    private static Map<String, String> orderShare(String appId, Map<String, String> body) {
        Map<String, String> refused = require(body, "IsvOrgId", "MerchantId", "RelateOrderNo", "OutTradeNo", "TotalAmount");
        if (refused != null) {
            return refused;
        }
        long amount = fen(body.get("TotalAmount"));
        Share share;
        synchronized (LOCK) {
            share = SHARES.get(body.get("OutTradeNo"));
            if (share == null) {
                Order order = ORDERS.get(body.get("RelateOrderNo"));
                if (order == null) {
                    return fail("ORDER_NOT_EXIST", "no such order: " + body.get("RelateOrderNo"));
                }
                if (order.shared + amount > order.amount) {
                    return fail("AMOUNT_EXCEED", "shares would pass the order's amount " + order.amount);
                }
                order.shared += amount;
                share = new Share();
                share.appId = appId;
                share.outTradeNo = body.get("OutTradeNo");
                share.shareOrderNo = "MYBS" + SEQ.incrementAndGet();
                share.relateOrderNo = order.orderNo;
                share.amount = amount;
                SHARES.put(share.outTradeNo, share);
            }
        }
        Map<String, String> answer = success();
        answer.put("OutTradeNo", share.outTradeNo);
        answer.put("ShareOrderNo", share.shareOrderNo);
        answer.put("RelateOrderNo", share.relateOrderNo);
        answer.put("TotalAmount", String.valueOf(share.amount));
        return answer;
    }

    private static Map<String, String> refundShareApply(Map<String, String> body) {
        Map<String, String> refused = require(body, "IsvOrgId", "MerchantId", "RelateOrderNo", "OutTradeNo", "TotalAmount");
        if (refused != null) {
            return refused;
        }
        long amount = fen(body.get("TotalAmount"));
        if (!ORDERS.containsKey(body.get("RelateOrderNo"))) {
            return fail("ORDER_NOT_EXIST", "no such order: " + body.get("RelateOrderNo"));
        }
        String refundNo = REFUNDS.computeIfAbsent(body.get("OutTradeNo"), k -> "MYBR" + SEQ.incrementAndGet());
        Map<String, String> answer = success();
        answer.put("OutTradeNo", body.get("OutTradeNo"));
        answer.put("ShareRefundOrderNo", refundNo);
        answer.put("RelateOrderNo", body.get("RelateOrderNo"));
        answer.put("TotalAmount", String.valueOf(amount));
        return answer;
    }

    // ---- test control -----------------------------------------------------------------------

    private static void testShareNotify(HttpExchange ex) throws Exception {
        Map<String, String> query = Http.query(ex);
        Share share = SHARES.get(String.valueOf(query.get("out_trade_no")));
        if (share == null) {
            Http.sendJson(ex, 404, Http.map("error", "no such share: " + query.get("out_trade_no")));
            return;
        }
        String status = query.getOrDefault("status", "SUCCESS");
        StringBuilder body = new StringBuilder()
                .append(element("OutTradeNo", share.outTradeNo))
                .append(element("RelateOrderNo", share.relateOrderNo))
                .append(element("TotalAmount", String.valueOf(share.amount)))
                .append(element("Status", status));
        if (!"SUCCESS".equals(status)) {
            body.append(element("ErrorCode", "SHARE_FAIL")).append(element("ErrorDesc", "share refused by the bank"));
        }
        body.append(element("ShareDate", now()));
        String xml = signed("<?xml version=\"1.0\" encoding=\"UTF-8\"?><document><request id=\"request\"><head>"
                + element("Version", "1.0.0") + element("AppId", share.appId)
                + element("Function", "ant.mybank.bkcloudfunds.order.share.notify") + element("ReqTime", now())
                + element("ReqTimeZone", "UTC+8") + element("ReqMsgId", UUID.randomUUID().toString().replace("-", ""))
                + element("InputCharset", "UTF-8") + element("SignType", "RSA")
                + "</head><body>" + body + "</body></request></document>", "request");
        String notifyAnswer = null;
        if (!Http.isEmpty(query.get("notify_url"))) {
            notifyAnswer = Http.post(query.get("notify_url"), "application/xml; charset=UTF-8", xml);
        }
        Http.sendJson(ex, 200, Http.map("notification", xml, "notifyAnswer", notifyAnswer));
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static Map<String, String> success() {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("ResultStatus", "S");
        answer.put("ResultCode", "0000");
        answer.put("ResultMsg", "SUCCESS");
        return answer;
    }

    private static Map<String, String> fail(String code, String msg) {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("ResultStatus", "F");
        answer.put("ResultCode", code);
        answer.put("ResultMsg", msg);
        return answer;
    }

    /**
     * F PARAM_ILLEGAL naming the first missing field, F AMOUNT_ILLEGAL when TotalAmount is not a
     * positive number of fen, or null when the body may be answered.
     */
    private static Map<String, String> require(Map<String, String> body, String... names) {
        for (String name : names) {
            if (Http.isEmpty(body.get(name))) {
                return fail("PARAM_ILLEGAL", name + " is required");
            }
        }
        if (fen(body.get("TotalAmount")) <= 0) {
            return fail("AMOUNT_ILLEGAL", "TotalAmount must be a positive number of fen");
        }
        return null;
    }

    /** A whole number of fen; -1 when the text is not one. */
    private static long fen(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The answer's body: RespInfo from the Result* entries, then the other entries as elements. */
    private static String body(Map<String, String> answer) {
        StringBuilder respInfo = new StringBuilder("<RespInfo>");
        StringBuilder rest = new StringBuilder();
        for (Map.Entry<String, String> e : answer.entrySet()) {
            (e.getKey().startsWith("Result") ? respInfo : rest).append(element(e.getKey(), e.getValue()));
        }
        return respInfo.append("</RespInfo>").append(rest).toString();
    }

    private static String now() {
        return LocalDateTime.now(ZONE).format(TIME);
    }

    private static String element(String name, String value) {
        String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }

    private static org.w3c.dom.Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    private static Element child(Element parent, String name) {
        if (parent == null) {
            throw new IllegalArgumentException("no <" + name + "> element");
        }
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ((Element) node).getTagName().equals(name)) {
                return (Element) node;
            }
        }
        throw new IllegalArgumentException("no <" + name + "> in <" + parent.getTagName() + ">");
    }
}
