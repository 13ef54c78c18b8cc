/*
 * Builds UnionPay full-channel request maps, signs them with the merchant certificate and password
 * from UnionPayVo, and sends them to gateway URLs taken from SDKConfig. Every request starts from
 * baseData and is signed only after all its fields are set. pay returns an auto-submitting HTML
 * form that the browser posts to the front URL. query and refund post to the back end and return
 * the reply as received. The two QR calls go through backRequest, which returns null unless a
 * reply is present, its signature validates and respCode is 00. Amounts arrive in yuan and are
 * sent in fen.
 */
package com.tormeria.aggregation.payment.server.unionpay;

import com.alibaba.fastjson.JSON;
import com.tormeria.aggregation.payment.common.vo.UnionPayVo;
import com.tormeria.aggregation.payment.server.unionpay.sdk.AcpService;
import com.tormeria.aggregation.payment.server.unionpay.sdk.LogUtil;
import com.tormeria.aggregation.payment.server.unionpay.sdk.SDKConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 银联全渠道支付：组装请求报文，用商户签名证书签名后发往银联网关
 * <p>
 * 商户号、签名证书及其密码取自商户渠道参数 UnionPayVo；网关地址取自 SDKConfig（acp_sdk.properties）。
 */
public class UnionPayClient {

    /**
     * 渠道类型：07 互联网（PC）
     */
    private static final String CHANNEL_TYPE_INTERNET = "07";

    /**
     * 渠道类型：08 移动
     */
    private static final String CHANNEL_TYPE_MOBILE = "08";

    /**
     * 交易币种：人民币
     */
    private static final String CURRENCY_CODE = "156";

    /**
     * 产品类型：B2C 网关支付
     */
    private static final String BIZ_TYPE_GATEWAY = "000201";

    /**
     * 产品类型：二维码支付
     */
    private static final String BIZ_TYPE_QRCODE = "000000";

    /**
     * 网关支付（消费），返回自动提交到银联前台地址的 HTML 表单
     *
     * @param bgRetUrl    通知/跳转地址
     * @param orderId     商户订单号
     * @param channelType 渠道类型，见 getPayType
     * @param txnAmt      金额，单位元
     * @param orderDesc   订单描述
     * @param txnTime     订单发送时间
     */
    public static String pay(String bgRetUrl, String orderId, String channelType, String txnAmt, String orderDesc,
                             Date txnTime, UnionPayVo payParam) {
        // Common fields first: version, encoding and signMethod from DemoBase, merId from the
        // merchant's parameters, and accessType 0.
        Map<String, String> data = baseData(payParam);
        data.put("txnType", "01");
        data.put("txnSubType", "01");
        data.put("bizType", BIZ_TYPE_GATEWAY);
        data.put("channelType", channelType);
        data.put("orderId", orderId);
        // A null send time is replaced by the current time, formatted as yyyyMMddHHmmss.
        data.put("txnTime", formatTime(txnTime == null ? new Date() : txnTime));
        // For example "12.3" is sent as "1230"; text that is not a number throws
        // NumberFormatException from BigDecimal.
        data.put("txnAmt", yuanToFen(txnAmt));
        data.put("currencyCode", CURRENCY_CODE);
        data.put("orderDesc", orderDesc);
        // The one address serves as both frontUrl and backUrl; with null, both fields are left out
        // of the request.
        if (null != bgRetUrl) {
            data.put("frontUrl", bgRetUrl);
            data.put("backUrl", bgRetUrl);
        }
        // Signing comes last because the signature covers the fields present at this point; a
        // field added to reqData afterwards would not be covered.
        Map<String, String> reqData = AcpService.sign(data, payParam.getSignCertPath(), payParam.getSignCertPwd(), DemoBase.encoding);
        return createAutoFormHtml(SDKConfig.getConfig().getFrontRequestUrl(), reqData);
    }

    /**
     * 交易方式转渠道类型：H5 为移动（08），其余为互联网（07）
     */
    public static String getPayType(String tradeType) {
        // Only the exact, case-sensitive "H5" maps to mobile; null and every other value give
        // internet.
        if ("H5".equals(tradeType)) {
            return CHANNEL_TYPE_MOBILE;
        }
        return CHANNEL_TYPE_INTERNET;
    }

    /**
     * 交易状态查询
     *
     * @param orderId 商户订单号
     * @param txnTime 原交易的订单发送时间 yyyyMMddHHmmss
     * @return 银联应答，未取到应答时为空
     */
    public static Map<String, String> query(String orderId, String txnTime, UnionPayVo payParam) {
        Map<String, String> data = baseData(payParam);
        data.put("txnType", "00");
        data.put("txnSubType", "00");
        data.put("bizType", BIZ_TYPE_GATEWAY);
        data.put("orderId", orderId);
        // The time is passed through unformatted, so it must already be the yyyyMMddHHmmss text of
        // the original transaction.
        data.put("txnTime", txnTime);
        Map<String, String> reqData = AcpService.sign(data, payParam.getSignCertPath(), payParam.getSignCertPwd(), DemoBase.encoding);
        // The reply is returned without the signature and respCode checks that backRequest
        // applies.
        return AcpService.post(reqData, SDKConfig.getConfig().getSingleQueryUrl(), DemoBase.encoding);
    }

    /**
     * 退货（退款）
     *
     * @param orderId     退款单号
     * @param channelType 渠道类型
     * @param txnAmt      退款金额，单位元
     * @param origQryId   原消费交易的查询流水号
     * @return 银联应答，未取到应答时为空
     */
    public static Map<String, String> refund(String orderId, String channelType, String txnAmt, String origQryId,
                                             UnionPayVo payParam) {
        Map<String, String> data = baseData(payParam);
        data.put("txnType", "04");
        data.put("txnSubType", "00");
        data.put("bizType", BIZ_TYPE_GATEWAY);
        data.put("channelType", channelType);
        data.put("orderId", orderId);
        // origQryId ties the refund to the original consume transaction, while txnTime below is
        // the refund's own send time.
        data.put("origQryId", origQryId);
        data.put("txnTime", formatTime(new Date()));
        data.put("txnAmt", yuanToFen(txnAmt));
        data.put("currencyCode", CURRENCY_CODE);
        Map<String, String> reqData = AcpService.sign(data, payParam.getSignCertPath(), payParam.getSignCertPwd(), DemoBase.encoding);
        // Posts to the same back URL as backRequest but returns the raw reply, so a failed or
        // unsigned reply reaches the caller as it is.
        return AcpService.post(reqData, SDKConfig.getConfig().getBackRequestUrl(), DemoBase.encoding);
    }

    /**
     * 申请消费二维码（主扫：用户扫商户出示的码）
     *
     * @param orderId 商户订单号
     * @param txnAmt  金额，单位元
     * @param txnTime 订单发送时间
     * @return 二维码内容；应答验签失败或不成功时为 null
     */
    public static String qrCode(String orderId, String txnAmt, Date txnTime, UnionPayVo payParam) {
        Map<String, String> data = qrConsumeData("07", orderId, txnAmt, txnTime, payParam);
        Map<String, String> rspData = backRequest(data, payParam);
        // Only the qrCode field of a successful reply is returned; any failure in backRequest
        // gives null.
        return null == rspData ? null : rspData.get("qrCode");
    }

    /**
     * 被扫消费（商户扫用户出示的付款码）
     *
     * @param orderId 商户订单号
     * @param txnAmt  金额，单位元
     * @param qrNo    用户付款码
     * @param txnTime 订单发送时间
     * @return 银联应答（JSON）；应答验签失败或不成功时为 null
     */
    public static String qrIsSwept(String orderId, String txnAmt, String qrNo, Date txnTime, UnionPayVo payParam) {
        Map<String, String> data = qrConsumeData("06", orderId, txnAmt, txnTime, payParam);
        // qrNo is added before backRequest signs, so the payment code is covered by the signature.
        data.put("qrNo", qrNo);
        Map<String, String> rspData = backRequest(data, payParam);
        // The whole successful reply is serialized to a JSON string.
        return null == rspData ? null : JSON.toJSONString(rspData);
    }

    /**
     * 后台交易：签名、发送、验签，应答码 00 时返回应答
     */
    private static Map<String, String> backRequest(Map<String, String> data, UnionPayVo payParam) {
        Map<String, String> reqData = AcpService.sign(data, payParam.getSignCertPath(), payParam.getSignCertPwd(), DemoBase.encoding);
        Map<String, String> rspData = AcpService.post(reqData, SDKConfig.getConfig().getBackRequestUrl(), DemoBase.encoding);
        // The checks run in order: empty reply, then signature, then respCode. Each logs its own
        // message but all return the same null, so callers cannot tell the causes apart.
        if (rspData.isEmpty()) {
            LogUtil.writeErrorLog("未获取到返回报文或返回http状态码非200");
            return null;
        }
        if (!AcpService.validate(rspData, DemoBase.encoding)) {
            LogUtil.writeErrorLog("验证签名失败");
            return null;
        }
        if (!"00".equals(rspData.get("respCode"))) {
            LogUtil.writeErrorLog("银联应答失败:" + rspData.get("respCode") + " " + rspData.get("respMsg"));
            return null;
        }
        return rspData;
    }

    /**
     * 二维码消费报文：07 申请消费二维码，06 被扫消费
     */
    private static Map<String, String> qrConsumeData(String txnSubType, String orderId, String txnAmt, Date txnTime, UnionPayVo payParam) {
        Map<String, String> data = baseData(payParam);
        data.put("txnType", "01");
        data.put("txnSubType", txnSubType);
        data.put("bizType", BIZ_TYPE_QRCODE);
        // QR transactions always use the mobile channel type. txnTime is formatted as given, with
        // no default to the current time as in pay.
        data.put("channelType", CHANNEL_TYPE_MOBILE);
        data.put("orderId", orderId);
        data.put("txnTime", formatTime(txnTime));
        data.put("txnAmt", yuanToFen(txnAmt));
        data.put("currencyCode", CURRENCY_CODE);
        return data;
    }

    /**
     * The map is a HashMap, so the hidden inputs that createAutoFormHtml writes follow hash order,
     * not the order the fields were put in.
     */
    private static Map<String, String> baseData(UnionPayVo payParam) {
        Map<String, String> data = new HashMap<>();
        data.put("version", DemoBase.version);
        data.put("encoding", DemoBase.encoding);
        data.put("signMethod", DemoBase.signMethod);
        data.put("merId", payParam.getMerId());
        data.put("accessType", "0");
        return data;
    }

    private static String formatTime(Date date) {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe,
        // between concurrent static calls.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
    }

    /**
     * 元转分：12.34 -> 1234
     */
    private static String yuanToFen(String yuan) {
        // Rounds to cents first, then shifts the decimal point. For example "12.345" becomes 12.35
        // and then "1235", and "0.5" becomes 0.50 and then "50". toPlainString keeps exponent
        // notation out of the amount.
        return new BigDecimal(yuan).setScale(2, RoundingMode.HALF_UP).movePointRight(2).toPlainString();
    }

    /**
     * 自动提交到银联前台地址的表单
     */
    private static String createAutoFormHtml(String reqUrl, Map<String, String> data) {
        StringBuilder sf = new StringBuilder();
        // The page declares the same charset that the request was signed with.
        sf.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=").append(DemoBase.encoding).append("\"/></head>");
        sf.append("<body onload=\"javascript:document.pay_form.submit();\">");
        sf.append("<form id=\"pay_form\" name=\"pay_form\" action=\"").append(reqUrl).append("\" method=\"post\">");
        for (Map.Entry<String, String> entry : data.entrySet()) {
            // Each signed field becomes a hidden input; only the value is escaped, and keys are
            // written as they are.
            sf.append("<input type=\"hidden\" name=\"").append(entry.getKey()).append("\" id=\"").append(entry.getKey())
                    .append("\" value=\"").append(escape(entry.getValue())).append("\"/>");
        }
        sf.append("</form></body></html>");
        return sf.toString();
    }

    private static String escape(String value) {
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped a second time; a null value becomes an empty attribute.
        return value == null ? "" : value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
