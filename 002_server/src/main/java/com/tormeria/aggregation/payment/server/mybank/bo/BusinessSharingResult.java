package com.tormeria.aggregation.payment.server.mybank.bo;

import lombok.Data;

/**
 * 分账结果, posted as JSON to the business side's sharingNotifyUrl when the bank's share notify
 * arrives. The values are the bank's own strings from the notify.
 */
@Data
public class BusinessSharingResult {
    /**
     * 分账流水号 (the share trade number, not the order number)
     */
    private String outSharingNo;
    /**
     * 分账状态, "SUCCESS" when done
     */
    private String status;
    /**
     * 分账金额 (分)
     */
    private String totalAmount;
    /**
     * 分账日期
     */
    private String sharingDate;
    /**
     * 错误码
     */
    private String errorCode;
    /**
     * 错误描述
     */
    private String errorDesc;
}
