/*
 * Part of the gateway stand-in: a stand-in for WeChat Pay's v3 batch transfer to users' balances
 * (商家转账到零钱, api.mch.weixin.qq.com/v3/transfer/batches), as the server calls it through WxJava
 * 4.4.0's TransferService (payBaseUrl = the setting wx.pay.v3BaseUrl, which points here:
 * http://127.0.0.1:18080/wxpay): the batch transfer, the batch query and the detail query. Not a
 * rebuild of WeChat Pay: each answer is built from the request's own values and the batches this
 * stand-in has answered, kept in memory by out_batch_no; a restart forgets them. Served on the
 * gateway's own port only (not on WxPayV3.java's TLS listener for api.mch.weixin.qq.com).
 *
 * Keys: those of WxPayV3.java (target/gateway/wxpayv3/platform.p12, alias platform, password
 * changeit), which it loads at the gateway's start. WxJava fetches the platform certificate from
 * WxPayV3.java's /v3/certificates before each call; it encrypts user_name with that certificate and
 * names it in the header Wechatpay-Serial (checked with WxPayV3.namesPlatform and WxPayV3.decrypt).
 * Every answer here is JSON signed with the platform key by WxPayV3.answer (Wechatpay-Serial,
 * -Timestamp, -Nonce, -Signature over "<timestamp>\n<nonce>\n<body>\n"; WxJava checks it only on
 * calls to *.mch.weixin.qq.com). A refusal
 * is a 4xx with {"code", "message"}: PARAM_ERROR (400), NOT_FOUND (404). Merchant request signatures
 * are not checked; the mchid of an Authorization header, when there is one, is kept with the batch.
 * Amounts are in fen; times RFC 3339 in +08:00.
 *   POST /wxpay/v3/transfer/batches  {appid, out_batch_no, batch_name, batch_remark, total_amount,
 *        total_num, transfer_detail_list [{out_detail_no, transfer_amount, transfer_remark, openid,
 *        user_name (encrypted, optional)}]}: every field but user_name is required, each amount above
 *        0, total_num the number of details and total_amount their sum, the out_detail_no unique in the
 *        batch; a user_name must decrypt with the platform key (RSA/ECB/OAEPWithSHA-1AndMGF1Padding)
 *        and Wechatpay-Serial name the platform certificate; else PARAM_ERROR. The batch is carried out
 *        at once: batch_status FINISHED, each detail SUCCESS. -> out_batch_no, batch_id, create_time.
 *        The same out_batch_no again answers that batch again when total_amount and total_num are the
 *        same, and is refused (PARAM_ERROR) when not.
 *   GET  /wxpay/v3/transfer/batches/out-batch-no/{out_batch_no}   (or .../batch-id/{batch_id})
 *        ?need_query_detail=&offset=&limit=&detail_status=  -> {offset, limit, transfer_batch {mchid,
 *        out_batch_no, batch_id, appid, batch_status, batch_type API, batch_name, batch_remark,
 *        total_amount, total_num, create_time, update_time, success_amount, success_num, fail_amount
 *        0, fail_num 0}, transfer_detail_list [{detail_id, out_detail_no, detail_status}] (only with
 *        need_query_detail true; detail_status ALL or SUCCESS lists the details from offset (default
 *        0), at most limit (default 20, 1 to 100), FAIL and WAIT_PAY none)}. A parameter sent as
 *        "null" (WxJava writes unset ones so) counts as absent. Unknown batch: NOT_FOUND.
 *   GET  .../out-batch-no/{out_batch_no}/details/out-detail-no/{out_detail_no}   (or
 *        .../batch-id/{batch_id}/details/detail-id/{detail_id}) -> mchid, out_batch_no, batch_id,
 *        appid, out_detail_no, detail_id, detail_status SUCCESS, transfer_amount, transfer_remark,
 *        openid, user_name (as sent), initiate_time, update_time. Unknown: NOT_FOUND.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import static gateway.WxPayV3.answer;

final class WxTransferV3 {

    private static final String PREFIX = "/wxpay/v3/transfer/batches";
    private static final DateTimeFormatter RFC3339 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 1_000_000_000L * 1000);

    /** A detail (one transfer) of a batch. */
    private static final class Detail {
        String outDetailNo;
        String detailId;
        long amount;
        String remark;
        String openid;
        String userName;
    }

    /** A batch this stand-in carried out. */
    private static final class Batch {
        String mchid;
        String appid;
        String outBatchNo;
        String batchId;
        String name;
        String remark;
        long totalAmount;
        int totalNum;
        OffsetDateTime created;
        final List<Detail> details = new ArrayList<>();
    }

    /** Batches by out_batch_no and by batch_id; guarded by BY_OUT_BATCH_NO. */
    private static final Map<String, Batch> BY_OUT_BATCH_NO = new LinkedHashMap<>();
    private static final Map<String, Batch> BY_BATCH_ID = new LinkedHashMap<>();

    private WxTransferV3() {
    }

    static void register(HttpServer server) {
        Http.route(server, PREFIX, WxTransferV3::handle);
    }

    private static void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().substring(PREFIX.length());
        if ("POST".equals(ex.getRequestMethod()) && (path.isEmpty() || "/".equals(path))) {
            transfer(ex);
            return;
        }
        // /out-batch-no/{no}[/details/out-detail-no/{no}] or /batch-id/{id}[/details/detail-id/{id}]
        String[] parts = path.split("/");
        if (!"GET".equals(ex.getRequestMethod()) || (parts.length != 3 && parts.length != 6)) {
            refuse(ex, 404, "NOT_FOUND", "no such path: " + ex.getRequestURI().getPath());
            return;
        }
        synchronized (BY_OUT_BATCH_NO) {
            Batch batch = "out-batch-no".equals(parts[1]) ? BY_OUT_BATCH_NO.get(parts[2])
                    : "batch-id".equals(parts[1]) ? BY_BATCH_ID.get(parts[2]) : null;
            if (batch == null) {
                refuse(ex, 404, "NOT_FOUND", "记录不存在: 批次 " + parts[2]);
                return;
            }
            if (parts.length == 3) {
                batchQuery(ex, batch);
                return;
            }
            Detail detail = null;
            for (Detail d : batch.details) {
                if (parts[5].equals("out-detail-no".equals(parts[4]) ? d.outDetailNo : d.detailId)) {
                    detail = d;
                }
            }
            if (detail == null || !"details".equals(parts[3])) {
                refuse(ex, 404, "NOT_FOUND", "记录不存在: 明细 " + parts[5]);
                return;
            }
            Map<String, Object> answer = Http.map("mchid", batch.mchid, "out_batch_no", batch.outBatchNo,
                    "batch_id", batch.batchId, "appid", batch.appid, "out_detail_no", detail.outDetailNo,
                    "detail_id", detail.detailId, "detail_status", "SUCCESS", "transfer_amount", detail.amount,
                    "transfer_remark", detail.remark, "openid", detail.openid);
            if (detail.userName != null) {
                answer.put("user_name", detail.userName);
            }
            answer.put("initiate_time", RFC3339.format(batch.created));
            answer.put("update_time", RFC3339.format(batch.created));
            answer(ex, 200, answer);
        }
    }

    @SuppressWarnings("unchecked")
    private static void transfer(HttpExchange ex) throws Exception {
        Map<String, Object> req = Http.jsonBody(ex);
        String refusal = null;
        for (String field : new String[] {"appid", "out_batch_no", "batch_name", "batch_remark", "total_amount", "total_num"}) {
            if (Http.isEmpty(Http.str(req, field)) && refusal == null) {
                refusal = field + " 不能为空";
            }
        }
        Object list = req.get("transfer_detail_list");
        if (refusal == null && (!(list instanceof List) || ((List<Object>) list).isEmpty())) {
            refusal = "transfer_detail_list 不能为空";
        }
        Batch batch = new Batch();
        if (refusal == null) {
            long sum = 0;
            for (Object item : (List<Object>) list) {
                Map<String, Object> d = item instanceof Map ? (Map<String, Object>) item : Map.of();
                Detail detail = new Detail();
                detail.outDetailNo = Http.str(d, "out_detail_no");
                detail.amount = number(d.get("transfer_amount"));
                detail.remark = Http.str(d, "transfer_remark");
                detail.openid = Http.str(d, "openid");
                detail.userName = Http.str(d, "user_name");
                if (Http.isEmpty(detail.outDetailNo) || Http.isEmpty(detail.remark) || Http.isEmpty(detail.openid)) {
                    refusal = "明细的 out_detail_no、transfer_remark、openid 不能为空";
                } else if (detail.amount <= 0) {
                    refusal = "明细 " + detail.outDetailNo + " 的 transfer_amount 不正确: " + d.get("transfer_amount");
                } else if (batch.details.stream().anyMatch(other -> other.outDetailNo.equals(detail.outDetailNo))) {
                    refusal = "明细单号重复: " + detail.outDetailNo;
                } else if (detail.userName != null) {
                    refusal = checkUserName(ex, detail.userName);
                }
                if (refusal != null) {
                    break;
                }
                sum += detail.amount;
                batch.details.add(detail);
            }
            if (refusal == null && number(req.get("total_num")) != batch.details.size()) {
                refusal = "转账总笔数必须与批次内所有明细之和保持一致";
            } else if (refusal == null && number(req.get("total_amount")) != sum) {
                refusal = "转账总金额必须与批次内所有明细转账金额之和保持一致";
            }
        }
        if (refusal != null) {
            refuse(ex, 400, "PARAM_ERROR", refusal);
            return;
        }
        synchronized (BY_OUT_BATCH_NO) {
            Batch known = BY_OUT_BATCH_NO.get(Http.str(req, "out_batch_no"));
            if (known != null && (known.totalAmount != number(req.get("total_amount"))
                    || known.totalNum != number(req.get("total_num")))) {
                refuse(ex, 400, "PARAM_ERROR", "商家批次单号重复，但参数不一致");
                return;
            }
            if (known == null) {
                batch.mchid = WxPayV3.mchid(ex);
                batch.appid = Http.str(req, "appid");
                batch.outBatchNo = Http.str(req, "out_batch_no");
                batch.name = Http.str(req, "batch_name");
                batch.remark = Http.str(req, "batch_remark");
                batch.totalAmount = number(req.get("total_amount"));
                batch.totalNum = batch.details.size();
                batch.created = OffsetDateTime.now(ZONE);
                batch.batchId = "10300" + DAY.format(batch.created) + String.format("%013d", SEQ.incrementAndGet() % 10_000_000_000_000L);
                for (Detail detail : batch.details) {
                    detail.detailId = "10400" + DAY.format(batch.created) + String.format("%013d", SEQ.incrementAndGet() % 10_000_000_000_000L);
                }
                BY_OUT_BATCH_NO.put(batch.outBatchNo, batch);
                BY_BATCH_ID.put(batch.batchId, batch);
                Http.log("wxpay v3: batch " + batch.outBatchNo + " of " + batch.totalNum + " transfers, " + batch.totalAmount
                        + " fen, carried out, batch_id " + batch.batchId);
                known = batch;
            }
            answer(ex, 200, Http.map("out_batch_no", known.outBatchNo, "batch_id", known.batchId,
                    "create_time", RFC3339.format(known.created)));
        }
    }

    /** The batch with, on request, its details (see the header comment). */
    private static void batchQuery(HttpExchange ex, Batch batch) throws Exception {
        Map<String, String> query = Http.query(ex);
        long offset = param(query, "offset", 0);
        long limit = param(query, "limit", 20);
        if (offset < 0 || limit < 1 || limit > 100) {
            refuse(ex, 400, "PARAM_ERROR", "offset / limit 不正确: " + offset + " / " + limit);
            return;
        }
        Map<String, Object> transferBatch = Http.map("mchid", batch.mchid, "out_batch_no", batch.outBatchNo,
                "batch_id", batch.batchId, "appid", batch.appid, "batch_status", "FINISHED", "batch_type", "API",
                "batch_name", batch.name, "batch_remark", batch.remark, "total_amount", batch.totalAmount,
                "total_num", batch.totalNum, "create_time", RFC3339.format(batch.created),
                "update_time", RFC3339.format(batch.created), "success_amount", batch.totalAmount,
                "success_num", batch.totalNum, "fail_amount", 0, "fail_num", 0);
        Map<String, Object> answer = Http.map("offset", offset, "limit", limit, "transfer_batch", transferBatch);
        if ("true".equals(query.get("need_query_detail"))) {
            String status = query.get("detail_status");
            List<Object> details = new ArrayList<>();
            if (status == null || "null".equals(status) || "ALL".equals(status) || "SUCCESS".equals(status)) {
                for (int i = (int) offset; i < batch.details.size() && details.size() < limit; i++) {
                    Detail d = batch.details.get(i);
                    details.add(Http.map("detail_id", d.detailId, "out_detail_no", d.outDetailNo, "detail_status", "SUCCESS"));
                }
            }
            answer.put("transfer_detail_list", details);
        }
        answer(ex, 200, answer);
    }

    /** null when the encrypted user_name is one the platform key decrypts and the serial is named. */
    private static String checkUserName(HttpExchange ex, String userName) {
        if (!WxPayV3.namesPlatform(ex)) {
            return "Wechatpay-Serial 未指明平台证书 " + WxPayV3.platformSerial();
        }
        try {
            WxPayV3.decrypt(userName);
            return null;
        } catch (Exception e) {
            return "user_name 解密失败";
        }
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static void refuse(HttpExchange ex, int status, String code, String message) throws Exception {
        Http.log("wxpay v3: transfer refused " + ex.getRequestURI().getPath() + ": " + code + " " + message);
        answer(ex, status, Http.map("code", code, "message", message));
    }

    /** A whole number (JSON number or text), or -1. */
    private static long number(Object value) {
        try {
            return value == null ? -1 : new java.math.BigDecimal(String.valueOf(value)).longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            return -1;
        }
    }

    /** A query parameter as a number; absent or "null" gives the default, anything else not a number -1. */
    private static long param(Map<String, String> query, String name, long defaultValue) {
        String value = query.get(name);
        return value == null || value.isEmpty() || "null".equals(value) ? defaultValue : number(value);
    }
}
