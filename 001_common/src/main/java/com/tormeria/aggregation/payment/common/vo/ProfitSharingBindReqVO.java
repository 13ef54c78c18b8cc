/*
 * Holds a profit-sharing bind request as plain string fields; Lombok generates the accessors,
 * equals, hashCode and toString, and both a no-argument and an all-field constructor, with every
 * field null after the no-argument one.
 */
package com.tormeria.aggregation.payment.common.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ProfitSharingBindReqVO {
    private String remark;

    /**
     * 主商户号
     */
    private String mainMerchant;

    /**
     * 商户号或atuhid
     */
    private String accountId;
    private String accountType;
    private String accountName;
    private String relationType;
    private String channel;
    private String merchantType;
    private String mainMerchantName;
    private String parentCode;
    private String bindCode;
}
