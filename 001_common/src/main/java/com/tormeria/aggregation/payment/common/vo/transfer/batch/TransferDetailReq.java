/*
 * Request naming one transfer detail by merchant code, payment channel code, and the merchant's
 * batch and detail numbers; bean validation checks only the two codes.
 */
package com.tormeria.aggregation.payment.common.vo.transfer.batch;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Data
public class TransferDetailReq {

    @NotBlank(message = "应用ID不能为空")
    @ApiModelProperty(value = "商户code")
    private String mchCode;

    @NotNull(message = "支付渠道不能为空")
    @ApiModelProperty(value = "支付渠道code")
    private String chanCode;

    @ApiModelProperty(value = "【商家明细单号】 商户系统内部区分转账批次单下不同转账明细单的唯一标识")
    private String outDetailNo;

    @ApiModelProperty(value = "【商家批次单号】 商户系统内部的商家批次单号，在商户系统内部唯一")
    private String outBatchNo;
}
