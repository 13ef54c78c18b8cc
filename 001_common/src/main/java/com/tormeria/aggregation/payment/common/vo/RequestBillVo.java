/*
 * Selects the bill of one application on one channel for one date, for download or reconciliation.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 账单下载/对账入参
 */
@Data
@ApiModel("账单下载/对账入参")
public class RequestBillVo {

    @ApiModelProperty("应用编码")
    private String applyCode;

    @ApiModelProperty("支付渠道")
    private String payChannel;

    /**
     * The date is a string, so this class does not check its format.
     */
    @ApiModelProperty("账单日期")
    private String billDate;
}
