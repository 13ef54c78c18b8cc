/*
 * Holds the parsed refund response: refund identifiers, amounts in fen as int and the channel
 * message, on top of the shared fields inherited from HyPublicParameRespVO. Lombok supplies the
 * accessors and the empty constructor. The two-argument constructor builds a failure response
 * instead, with return_code set to FAIL, and the refund fields stay null or zero.
 */
package com.tormeria.aggregation.payment.server.hypay.HyPay;

import io.swagger.annotations.ApiModel;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @description: 汇元统一 退款订单请求 响应类
 */
@ApiModel("汇元统一退款响应参数")
@Data
@NoArgsConstructor
public class HyRefundPayOrderRespVO extends HyPublicParameRespVO{

    /**
     * @Desc: 通信状态码，当支付请求出现错误则报FAIL
     */
    public static final String FAIL = "FAIL";

    /**
     * 协议版本号：
     */
    private String version;

    /**
     * 汇元贷款为应用号
     */
    private String app_id;

    /**
     * 汇元贷款商户号
     */
    private String mch_uid;

    /**
     * * 平台商标识号ISV的应用号，无签约主体模式申请后，汇元会分配一个到ISV
     */
    private String isv_app_id;

    /**
     * ISV的商户号（汇元申请的子商户号）
     */
    private String isv_mch_uid;

    /**
     * 支付渠道
     */
    private String channel_type;

    /**
     * 该笔退款在子商户平台唯一订单号
     */
    private String out_trade_no;

    /**
     * 该笔退款对应的汇元账单号
     */
    private String hy_bill_no;

    /**
     * 商户退款单号
     */
    private String out_refund_no;

    /**
     * 汇元退款单号，订单退款成功后会返回该字段，建议存库保存
     */
    private String hy_refund_no;

    /**
     * 退款在渠道方的退款单号
     */
    private String channel_refund_no;

    /**
     * 订单总金额，单位分
     */
    private int total_fee;

    /**
     * 实收金额，单位分
     */
    private int real_fee;

    /**
     *返还金额，单位分
     */
    private int refund_fee;

    /**
     *退款金额，单位分
     */
    private int real_refund_fee;

    /**
     *渠道返回的信息
     */
    private String channel_return_msg;



    /**
     * The message comes first and the code second; both are String, so swapped arguments compile
     * and fill the wrong fields.
     */
    public HyRefundPayOrderRespVO(String errorMsg, String errorCode) {
        // A caller that compares return_code with FAIL will treat this object as an error
        // response.
        this.setReturn_code(FAIL);
        this.setError_code(errorCode);
        this.setError_msg(errorMsg);
    }

}
