package com.tormeria.aggregation.payment.server.hypay.HyPay;

import lombok.Data;

/**
 * @description: 汇元商户分账 响应类
 */
@Data
public class HySubAccountRespVO {

    /**
     *汇元贷款应用号
     */
    private String app_id;

    /**
     * 汇元贷款商户号
     */
    private String mch_uid;

    /**
     * 平台商标识号ISV的应用号，无签约主体模式申请后，汇元会分配一个到ISV
     */
    private String isv_app_id;

    /**
     * ISV的商户号（汇元申请的子商户号）
     */
    private String isv_mch_uid;

    /**
     * 汇元账单号
     */
    private String hy_bill_no;

    /**
     * 商户订单号
     */
    private String out_trade_no;

    /**
     * 原订单金额
     */
    private String total_fee;


    /**
     * 返回信息SUCCESS
     */
    private String return_msg;

    /**
     * 返回码  SUCCESS
     */
    private String return_code;

}
