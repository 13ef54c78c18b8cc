package com.tormeria.aggregation.payment.common.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;

/**
 * <p>
 * 分账操作数据
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ProfitSharingOperatingData extends BaseEntity {

    /**
     * 汇元订单号
     */
    private String hyBillNo;

    /**
     * 商户订单号
     */
    private String outTradeNo;

    /**
     * 分账方账户
     */
    private String accountId;

    /**
     * 分账金额，单位为分
     */
    private BigDecimal allotAmtFen;

    /**
     * 可分账金额，单位为分
     */
    private BigDecimal amtFen;

    /**
     * 汇元申请ID
     */
    private String applyId;

}
