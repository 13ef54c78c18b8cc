/*
 * Platform bill totals: count is the number of bills and fee is their summed amount.
 */
package com.tormeria.aggregation.payment.common.vo;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 平台账单统计：笔数和流水
 */
@Data
public class PlatformVo {
    private int count;
    private BigDecimal fee;
}
