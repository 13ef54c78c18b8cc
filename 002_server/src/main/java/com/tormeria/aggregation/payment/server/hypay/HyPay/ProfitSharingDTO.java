package com.tormeria.aggregation.payment.server.hypay.HyPay;

import io.swagger.annotations.ApiModel;
import lombok.Data;

/**
 * 分账账号及分润金额
 */
@ApiModel("汇元 分账账号及分润金额")
@Data
public class ProfitSharingDTO {
    /**
     * 分账账号
     */
    private String login_account;

    /**
     * 分账金额
     */
    private String allot_amt_fen;
}
