/*
 * Part of the gateway stand-in: a stand-in for WeChat Pay's v2 profit-sharing API (分账,
 * api.mch.weixin.qq.com), as the server calls it through WxJava 4.4.0's ProfitSharingServiceImpl
 * (payBaseUrl = the setting wx.pay.baseUrl, which points here: http://127.0.0.1:18080/wxpay). Not
 * a rebuild of WeChat Pay: each answer is built from the request's own values (the receivers and
 * amounts sent) and the receivers, sharings and returns this stand-in has answered, kept in memory
 * per mch_id; a restart forgets them. The payment part (WxPayV2.java) keeps its orders to itself,
 * so a transaction_id is taken as the paid order it names and amounts are not checked against it.
 *
 * Requests are read, answered and signed by WxPayV2.java's methods (serve, request, base, fail,
 * reply, sign): one merchant key for every merchant, wechat.mchKey in
 * stubs/gateway/test-keys.properties (from -Dgateway.testKeys=<file>, the working directory or the
 * project root); the non-empty fields but sign, sorted by name, k=v joined with &, then
 * &key=<mchKey>, upper-case hex. WxJava sends every profit-sharing request with sign_type
 * HMAC-SHA256 and checks the answer with it, so answers are signed with HMAC-SHA256 keyed with
 * mchKey (MD5 only for a request without sign_type). A request signature that does not match is
 * logged, never refused.
 *
 * Each answer is <xml> with return_code SUCCESS, the request's appid, mch_id, sub_appid,
 * sub_mch_id and nonce_str echoed, and result_code SUCCESS, or FAIL with err_code / err_code_des
 * where WeChat Pay would refuse (named below; PARAM_ERROR for a missing or malformed field).
 * Amounts are in fen. WxJava posts every one of these calls with its client certificate (keyPath,
 * a PKCS12 whose password is the mch_id); here they are plain HTTP like the rest.
 *   POST /wxpay/pay/profitsharingaddreceiver    {receiver: JSON {type, account, name,
 *        relation_type, custom_relation}}: the receiver is kept for the mch_id (again: replaced);
 *        answers receiver, the JSON sent.
 *   POST /wxpay/pay/profitsharingremovereceiver {receiver: JSON {type, account}}: the receiver is
 *        no longer one of the mch_id; answers receiver, the JSON sent.
 *   POST /wxpay/secapi/pay/profitsharing        {transaction_id, out_order_no, receivers: JSON
 *   POST /wxpay/secapi/pay/multiprofitsharing    [{type, account, amount, description}]}: each
 *        receiver must be one the mch_id added (else RECEIVER_INVALID), each amount above 0; the
 *        transaction must not be finished (ORDER_FINISHED). The sharing is carried out at once:
 *        answers transaction_id, out_order_no, order_id (3008... made up from the sharing), status
 *        FINISHED, receivers (the JSON sent). A single sharing (profitsharing) also finishes the
 *        transaction, as WeChat Pay then unfreezes the rest for the merchant; after a multi sharing
 *        the transaction stays open until profitsharingfinish. An out_order_no already answered
 *        for the same transaction answers that sharing again; for another one: PARAM_ERROR.
 *   POST /wxpay/secapi/pay/profitsharingfinish  {transaction_id, out_order_no, description}: the
 *        transaction is finished (a second finish: ORDER_FINISHED); answers transaction_id,
 *        out_order_no, order_id, status FINISHED. Queried like a sharing (no receivers).
 *   POST /wxpay/pay/profitsharingquery          {transaction_id, out_order_no} -> transaction_id,
 *        out_order_no, order_id, status FINISHED, receivers (JSON: type, account, amount,
 *        description, result SUCCESS, finish_time yyyyMMddHHmmss); a finish answers amount 0 and
 *        its description instead. Unknown (or another transaction's): ORDER_NOT_EXIST.
 *   POST /wxpay/secapi/pay/profitsharingreturn  {order_id | out_order_no, out_return_no,
 *        return_account_type, return_account, return_amount, description}: the sharing must be
 *        known (ORDER_NOT_EXIST), return_account_type MERCHANT_ID and the account a MERCHANT_ID
 *        receiver of that sharing (PARAM_ERROR), return_amount above 0 and at most what that
 *        receiver got there less what it returned already (NOT_ENOUGH). Answers order_id,
 *        out_order_no, out_return_no, return_no, return_account_type, return_account,
 *        return_amount, description, result SUCCESS, finish_time. An out_return_no already
 *        answered answers that return again.
 *   POST /wxpay/pay/profitsharingreturnquery    {order_id | out_order_no, out_return_no}: the
 *        return, answered as above; unknown: ORDER_NOT_EXIST.
 */
package gateway;

import com.sun.net.httpserver.HttpServer;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static gateway.Http.nz;
import static gateway.Keys.digits;
import static gateway.WxPayV2.base;

final class WxProfitSharing {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /** A sharing (or a finish) this stand-in answered. */
    private static final class Sharing {
        String mchId;
        String transactionId;
        String outOrderNo;
        String orderId;
        /** The receivers JSON as sent; null for a finish. */
        String receiversJson;
        /** type, account, amount (Long), description of each receiver; empty for a finish. */
        List<Map<String, Object>> receivers = new ArrayList<>();
        String description;
        LocalDateTime finishedAt;
        /** Fen returned so far, by account. */
        Map<String, Long> returned = new LinkedHashMap<>();
    }

    /** A return of a sharing. */
    private static final class Return {
        Sharing sharing;
        String outReturnNo;
        String returnNo;
        String accountType;
        String account;
        long amount;
        String description;
        LocalDateTime finishedAt;
    }

    private static final Object LOCK = new Object();
    /** Receivers by mch_id, then "type|account"; guarded by LOCK. */
    private static final Map<String, Map<String, String>> RECEIVERS = new LinkedHashMap<>();
    /** Sharings by "mch_id|out_order_no"; guarded by LOCK. */
    private static final Map<String, Sharing> SHARINGS = new LinkedHashMap<>();
    /** Finished transactions, "mch_id|transaction_id"; guarded by LOCK. */
    private static final Set<String> FINISHED = new HashSet<>();
    /** Returns by "mch_id|out_return_no"; guarded by LOCK. */
    private static final Map<String, Return> RETURNS = new LinkedHashMap<>();

    private WxProfitSharing() {
    }

    static void register(HttpServer server) {
        route(server, "/wxpay/pay/profitsharingaddreceiver", req -> receiver(req, true));
        route(server, "/wxpay/pay/profitsharingremovereceiver", req -> receiver(req, false));
        route(server, "/wxpay/secapi/pay/profitsharing", req -> share(req, false));
        route(server, "/wxpay/secapi/pay/multiprofitsharing", req -> share(req, true));
        route(server, "/wxpay/secapi/pay/profitsharingfinish", WxProfitSharing::finish);
        route(server, "/wxpay/pay/profitsharingquery", WxProfitSharing::query);
        route(server, "/wxpay/secapi/pay/profitsharingreturn", WxProfitSharing::giveBack);
        route(server, "/wxpay/pay/profitsharingreturnquery", WxProfitSharing::returnQuery);
    }

    /** A v2 call answered through WxPayV2.serve, under LOCK. */
    private static void route(HttpServer server, String path, WxPayV2.Api api) {
        Http.route(server, path, ex -> WxPayV2.serve(ex, "profit-sharing request", LOCK, api));
    }

    // ---- the API ----------------------------------------------------------------------------

    private static Map<String, String> receiver(Map<String, String> req, boolean add) {
        Map<String, Object> receiver = jsonObject(req.get("receiver"));
        String type = receiver == null ? null : Http.str(receiver, "type");
        String account = receiver == null ? null : Http.str(receiver, "account");
        if (Http.isEmpty(type) || Http.isEmpty(account) || (add && Http.isEmpty(Http.str(receiver, "relation_type")))) {
            return fail(req, "PARAM_ERROR", "receiver 须有 type、account" + (add ? "、relation_type" : ""));
        }
        Map<String, String> known = RECEIVERS.computeIfAbsent(nz(req.get("mch_id")), k -> new LinkedHashMap<>());
        if (add) {
            known.put(type + "|" + account, req.get("receiver"));
        } else {
            known.remove(type + "|" + account);
        }
        Http.log("wxpay: receiver " + type + " " + account + (add ? " added to " : " removed from ") + req.get("mch_id"));
        Map<String, String> answer = base(req);
        answer.put("receiver", req.get("receiver"));
        return answer;
    }

    private static Map<String, String> share(Map<String, String> req, boolean multi) {
        String mchId = nz(req.get("mch_id"));
        String transactionId = req.get("transaction_id");
        String outOrderNo = req.get("out_order_no");
        Object parsed = parseJsonOrNull(req.get("receivers"));
        Map<String, String> answer = null;
        if (Http.isEmpty(transactionId) || Http.isEmpty(outOrderNo) || !(parsed instanceof List) || ((List<?>) parsed).isEmpty()) {
            answer = fail(req, "PARAM_ERROR", "transaction_id、out_order_no、receivers 不能为空");
        }
        List<Map<String, Object>> receivers = new ArrayList<>();
        if (answer == null) {
            for (Object item : (List<?>) parsed) {
                Map<String, Object> r = item instanceof Map ? cast(item) : null;
                if (r == null || Http.isEmpty(Http.str(r, "type")) || Http.isEmpty(Http.str(r, "account"))
                        || !(r.get("amount") instanceof Long) || (Long) r.get("amount") <= 0) {
                    answer = fail(req, "PARAM_ERROR", "receivers 中每个接收方须有 type、account 和大于 0 的 amount");
                    break;
                }
                receivers.add(r);
            }
        }
        Sharing known = SHARINGS.get(mchId + "|" + outOrderNo);
        if (answer == null && known != null) {
            answer = transactionId.equals(known.transactionId) ? sharingAnswer(req, known)
                    : fail(req, "PARAM_ERROR", "商户分账单号 " + outOrderNo + " 已用于另一笔订单");
        }
        if (answer == null && FINISHED.contains(mchId + "|" + transactionId)) {
            answer = fail(req, "ORDER_FINISHED", "订单 " + transactionId + " 已完结分账");
        }
        if (answer == null) {
            Map<String, String> added = RECEIVERS.getOrDefault(mchId, Map.of());
            for (Map<String, Object> r : receivers) {
                if (!added.containsKey(Http.str(r, "type") + "|" + Http.str(r, "account"))) {
                    answer = fail(req, "RECEIVER_INVALID", "分账接收方 " + Http.str(r, "account") + " 未添加");
                    break;
                }
            }
        }
        if (answer == null) {
            Sharing sharing = newSharing(mchId, transactionId, outOrderNo);
            sharing.receiversJson = req.get("receivers");
            sharing.receivers = receivers;
            if (!multi) {
                FINISHED.add(mchId + "|" + transactionId);
            }
            Http.log("wxpay: " + (multi ? "multi " : "") + "sharing " + outOrderNo + " of " + transactionId
                    + " to " + receivers.size() + " receivers, order_id " + sharing.orderId);
            answer = sharingAnswer(req, sharing);
        }
        return answer;
    }

    private static Map<String, String> finish(Map<String, String> req) {
        String mchId = nz(req.get("mch_id"));
        String transactionId = req.get("transaction_id");
        String outOrderNo = req.get("out_order_no");
        if (Http.isEmpty(transactionId) || Http.isEmpty(outOrderNo)) {
            return fail(req, "PARAM_ERROR", "transaction_id、out_order_no 不能为空");
        } else if (FINISHED.contains(mchId + "|" + transactionId)) {
            return fail(req, "ORDER_FINISHED", "订单 " + transactionId + " 已完结分账");
        }
        Sharing sharing = newSharing(mchId, transactionId, outOrderNo);
        sharing.description = req.get("description");
        FINISHED.add(mchId + "|" + transactionId);
        Http.log("wxpay: sharing of " + transactionId + " finished (" + outOrderNo + ")");
        return sharingAnswer(req, sharing);
    }

    private static Map<String, String> query(Map<String, String> req) {
        Sharing sharing = SHARINGS.get(nz(req.get("mch_id")) + "|" + req.get("out_order_no"));
        if (sharing == null || !sharing.transactionId.equals(req.get("transaction_id"))) {
            return fail(req, "ORDER_NOT_EXIST", "分账单不存在");
        }
        Map<String, String> answer = sharingAnswer(req, sharing);
        if (sharing.receiversJson == null) {
            answer.remove("receivers");
            answer.put("amount", "0");
            answer.put("description", sharing.description);
        } else {
            List<Map<String, Object>> results = new ArrayList<>();
            for (Map<String, Object> r : sharing.receivers) {
                results.add(Http.map("type", r.get("type"), "account", r.get("account"), "amount", r.get("amount"),
                        "description", r.get("description"), "result", "SUCCESS",
                        "finish_time", sharing.finishedAt.format(TIME)));
            }
            answer.put("receivers", Http.toJson(results));
        }
        return answer;
    }

    private static Map<String, String> giveBack(Map<String, String> req) {
        String mchId = nz(req.get("mch_id"));
        String outReturnNo = req.get("out_return_no");
        String type = req.get("return_account_type");
        String account = req.get("return_account");
        Return known = Http.isEmpty(outReturnNo) ? null : RETURNS.get(mchId + "|" + outReturnNo);
        Sharing sharing = sharingOf(req);
        if (Http.isEmpty(outReturnNo) || Http.isEmpty(account)) {
            return fail(req, "PARAM_ERROR", "out_return_no、return_account 不能为空");
        } else if (known != null) {
            return returnAnswer(req, known);
        } else if (sharing == null || sharing.receiversJson == null) {
            return fail(req, "ORDER_NOT_EXIST", "分账单不存在");
        } else if (!"MERCHANT_ID".equals(type) || !receivedIn(sharing, account)) {
            return fail(req, "PARAM_ERROR", "回退方须为该分账单的商户号接收方(MERCHANT_ID)");
        }
        long amount = Http.isEmpty(req.get("return_amount")) ? 0 : Long.parseLong(req.get("return_amount").trim());
        long left = received(sharing, account) - sharing.returned.getOrDefault(account, 0L);
        if (amount <= 0 || amount > left) {
            return fail(req, "NOT_ENOUGH", "回退方可回退金额不足: 可回退 " + left + " 分");
        }
        Return r = new Return();
        r.sharing = sharing;
        r.outReturnNo = outReturnNo;
        r.returnNo = "3008" + digits("return|" + mchId + "|" + outReturnNo, 24);
        r.accountType = type;
        r.account = account;
        r.amount = amount;
        r.description = req.get("description");
        r.finishedAt = LocalDateTime.now().withNano(0);
        sharing.returned.merge(account, amount, Long::sum);
        RETURNS.put(mchId + "|" + outReturnNo, r);
        Http.log("wxpay: return " + outReturnNo + " of " + amount + " fen from " + account + " (sharing "
                + sharing.outOrderNo + ")");
        return returnAnswer(req, r);
    }

    private static Map<String, String> returnQuery(Map<String, String> req) {
        Return known = RETURNS.get(nz(req.get("mch_id")) + "|" + req.get("out_return_no"));
        if (known == null || known.sharing != sharingOf(req)) {
            return fail(req, "ORDER_NOT_EXIST", "回退单不存在");
        }
        return returnAnswer(req, known);
    }

    // ---- sharings and returns ---------------------------------------------------------------

    private static Sharing newSharing(String mchId, String transactionId, String outOrderNo) {
        Sharing sharing = new Sharing();
        sharing.mchId = mchId;
        sharing.transactionId = transactionId;
        sharing.outOrderNo = outOrderNo;
        sharing.orderId = "3008" + digits("sharing|" + mchId + "|" + outOrderNo, 24);
        sharing.finishedAt = LocalDateTime.now().withNano(0);
        SHARINGS.put(mchId + "|" + outOrderNo, sharing);
        return sharing;
    }

    /** The sharing the request names by out_order_no, else by order_id. */
    private static Sharing sharingOf(Map<String, String> req) {
        String mchId = nz(req.get("mch_id"));
        if (!Http.isEmpty(req.get("out_order_no"))) {
            return SHARINGS.get(mchId + "|" + req.get("out_order_no"));
        }
        for (Sharing s : SHARINGS.values()) {
            if (s.mchId.equals(mchId) && s.orderId.equals(req.get("order_id"))) {
                return s;
            }
        }
        return null;
    }

    private static boolean receivedIn(Sharing sharing, String account) {
        for (Map<String, Object> r : sharing.receivers) {
            if ("MERCHANT_ID".equals(Http.str(r, "type")) && account.equals(Http.str(r, "account"))) {
                return true;
            }
        }
        return false;
    }

    private static long received(Sharing sharing, String account) {
        long sum = 0;
        for (Map<String, Object> r : sharing.receivers) {
            if ("MERCHANT_ID".equals(Http.str(r, "type")) && account.equals(Http.str(r, "account"))) {
                sum += (Long) r.get("amount");
            }
        }
        return sum;
    }

    private static Map<String, String> sharingAnswer(Map<String, String> req, Sharing sharing) {
        Map<String, String> answer = base(req);
        answer.put("transaction_id", sharing.transactionId);
        answer.put("out_order_no", sharing.outOrderNo);
        answer.put("order_id", sharing.orderId);
        answer.put("status", "FINISHED");
        answer.put("receivers", sharing.receiversJson);
        return answer;
    }

    private static Map<String, String> returnAnswer(Map<String, String> req, Return r) {
        Map<String, String> answer = base(req);
        answer.put("order_id", r.sharing.orderId);
        answer.put("out_order_no", r.sharing.outOrderNo);
        answer.put("out_return_no", r.outReturnNo);
        answer.put("return_no", r.returnNo);
        answer.put("return_account_type", r.accountType);
        answer.put("return_account", r.account);
        answer.put("return_amount", String.valueOf(r.amount));
        answer.put("description", r.description);
        answer.put("result", "SUCCESS");
        answer.put("finish_time", r.finishedAt.format(TIME));
        return answer;
    }

    // ---- answers ----------------------------------------------------------------------------

    /** WxPayV2's refusal, logged as a profit-sharing one. */
    private static Map<String, String> fail(Map<String, String> req, String errCode, String errCodeDes) {
        Http.log("wxpay: profit-sharing refused: " + errCode + " " + errCodeDes);
        return WxPayV2.fail(req, errCode, errCodeDes);
    }

    private static Object parseJsonOrNull(String text) {
        try {
            return Http.isEmpty(text) ? null : Http.parseJson(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Map<String, Object> jsonObject(String text) {
        Object value = parseJsonOrNull(text);
        return value instanceof Map ? cast(value) : null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object value) {
        return (Map<String, Object>) value;
    }
}
