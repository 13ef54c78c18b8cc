/*
 * Holds transaction totals: a count, plus amount, fee and refund sums. Until set, count is 0 and
 * the sums are null.
 */
package com.tormeria.aggregation.payment.common.vo;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class SummaryVo {
    /**
     * 交易笔数
     */
    private int count;
    /**
     * 交易总金额
     */
    private BigDecimal totalFee;
    /**
     * 总手续费
     */
    private BigDecimal poundage;
    /**
     * 总退款金额
     */
    private BigDecimal refundFee;


}
