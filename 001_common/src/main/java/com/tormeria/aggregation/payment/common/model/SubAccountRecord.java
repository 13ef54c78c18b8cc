/*
 * Holds one sub-account split record as plain String fields, with no logic of its own.
 */
package com.tormeria.aggregation.payment.common.model;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over all eight fields.
 */
@Data
public class SubAccountRecord {

    /**
     * 外部订单号
     */
    private String out_trade_no;

    /**
     * 分账指令
     */
    private String allot_data;

    /**
     * 分账状态
     */
    private String sub_account_status;
    /**
     * 规则id
     */
    private String ruleId;
    /**
     * 分账批次号
     */
    private String batch_no;
    /**
     * 服务商申请单号
     */
    private String apply_id;

    private String amt_fen;

    private String sub_account_error;
}
