/*
 * Payment input from the collection page. The payer picks the channel and types the amount, and
 * the order is tied to an application rather than a merchant.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.math.BigDecimal;

/**
 * 聚合收款页(unifiedPay)提交的支付入参：按应用收款，金额由付款人输入
 */
@Data
public class RequestWxH5PayVo {
    @ApiModelProperty("应用编码")
    private String applyCode;

    @ApiModelProperty("支付渠道")
    private String payChannel;

    /**
     * BigDecimal keeps the entered amount's decimal places exactly.
     */
    @ApiModelProperty("支付金额")
    private BigDecimal totalAmount;

    @ApiModelProperty("用户标识：微信支付中的openId")
    private String userSign;

    @ApiModelProperty("附加数据")
    private String attach;
}
