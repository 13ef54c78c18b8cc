/*
 * One profit-sharing instruction with its request serial number, receiving merchant, amount,
 * remark and JSON extension data, given Lombok accessors.
 */
package com.tormeria.aggregation.payment.server.profitSharing;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ProfitSharingVO {

    /**
     * 分账请求流水号
     */
    private String outSharingNo;

    /**
     * 分账接收方商户号
     */
    private String mchCode;

    /**
     * 金额
     */
    private BigDecimal amount;

    /**
     * 分账备注
     */
    private String purpose;

    /**
     * 扩展参数 json格式
     */
    private String extInfo;

    private String mark;

}
