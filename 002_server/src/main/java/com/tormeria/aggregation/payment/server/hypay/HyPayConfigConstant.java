package com.tormeria.aggregation.payment.server.hypay;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Every field is static (final but for the URLs, set from the setting heepay.url when this bean is
 * created), so the bean instance carries no state; callers can read the fields directly.
 */
@Component
public class HyPayConfigConstant {

    public static final String CHARSET = "UTF-8";

    public static final String FORMAT = "json";

    /**
     * Requests are signed with MD5, sent as JSON in UTF-8 and stamped with version 1.0; these four
     * go together in each call.
     */
    public static final String SIGN_TYPE = "MD5";

    public static final String VERSION = "1.0";

    //微信支付 app支付
    public static final String METHOD_APPIYPAY = "heemoney.pay.applypay";

    //支付宝二维码支付
    public static final String METHOD_DIRECTPAY = "heemoney.pay.directpay";

    //查询支付订单
    public static final String METHOD_PAY_QUERY = "heemoney.pay.query";

    //退款
    public static final String METHOD_REFUND = "heemoney.pay.refund";

    //查询退款
    public static final String METHOD_REFUND_QUERY = "heemoney.pay.refund.query";

    //退款提现
    public static final String METHOD_COLLECTING_REFUND = "heemoney.guaranteeallot.refund.submit";

    //微信支付 app支付接口地址
    public static String URL_APPIYPAY;

    /**
     * 支付宝二维码支付接口地址
     */
    public static String URL_DIRECTPAY;

    //查询支付接口地址
    public static String URL_PAY_QUERY;

    //申请退款接口地址
    public static String URL_REFUND;

    //查询退款订单接口地址
    public static String URL_REFUND_QUERY;

    //1.4查询未结算余额
    public static final String METHOD_QUERY_REMAIN = "heemoney.guaranteeallot.query";

    //收款账户分账接口
    public static String URL_GUARANTEEALLOT;
    //分账指令提交
    public static final String METHOD_SUBMIT = "heemoney.guaranteeallot.submit";

    //1.2查询交易明细
    public static final String METHOD_QUERY_NOTALLOT = "heemoney.guaranteeallot.query.not.allot";
    //1.3查询交易明细汇总
    public static final String METHOD_QUERY_AMTSTAT = "heemoney.guaranteeallot.query.amt.stat";
    //1.5对账文件请求
    public static final String METHOD_QUERY_BILL = "heemoney.guaranteeallot.bill.query";

    //1.5对账文件下载
    public static String URL_DOWNLOAD_BILL;
    //分账指令查询
    public static final String METHOD_SUBMIT_QUERY = "heemoney.guaranteeallot.submit.query";
    //交易确认指令
    public static final String METHOD_TRADE_SUBMIT = "heemoney.guaranteeallot.trade.submit";
    public static final String BILL_DOWNLOAD = "heemoney.bill.download";

    @Value("${heepay.url}")
    public void setUrl(String url) {
        URL_APPIYPAY = url + "/v1/ApplyPay";
        URL_DIRECTPAY = url + "/v1/DirectPay";
        URL_PAY_QUERY = url + "/v1/payquery";
        URL_REFUND = url + "/v1/refund";
        URL_REFUND_QUERY = url + "/v1/refundquery";
        URL_GUARANTEEALLOT = url + "/v1/GuaranteeAllot";
        URL_DOWNLOAD_BILL = url + "/v1/MerchBillReport";
    }
}
