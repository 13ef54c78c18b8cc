/*
 * Stores one profit-sharing rule of a main merchant: which account receives how much, in fen, on
 * which channel. startType switches the rule on or off, while id, status and timestamps come from
 * BaseEntity.
 */
package com.tormeria.aggregation.payment.common.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;

/**
 * <p>
 * 分账规则
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ProfitSharingRules extends BaseEntity {

    /**
     * 主商户号
     */
    private String mainMerchant;
    private String mainMerchantName;

    /**
     * 分账规则编号
     */
    private String ruleId;

    /**
     * 分账规则自定义名称
     */
    private String ruleName;
    /**
     * This is the account that receives allotAmtFen under the rule.
     */
    private String accountId;
    private String accountName;

    /**
     * 分账金额，单位为分
     */
    private BigDecimal allotAmtFen;
    private String channel;
    private String parentCode;
    private String ruleCode;

    /**
     * 1启动 2关闭
     */
    private Integer startType;
}
