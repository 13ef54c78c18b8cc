package com.tormeria.aggregation.payment.server.mybank.bo;

import lombok.Data;

/**
 * One entry of the fund-detail list sent to the bank with a share or refund-share request. The
 * list is JSON-encoded and then Base64-encoded, so the field names are the bank's keys.
 */
@Data
public class FundDetailBO {
    /**
     * 参与方ID: the merchant number, or the provider's org id for a PLATFORM participant
     */
    private String participantId;
    /**
     * 参与方类型: MERCHANT or PLATFORM
     */
    private String participantType;
    /**
     * 金额 (分)
     */
    private String amount;
    /**
     * 币种
     */
    private String currency;
    /**
     * 用途
     */
    private String purpose;
}
