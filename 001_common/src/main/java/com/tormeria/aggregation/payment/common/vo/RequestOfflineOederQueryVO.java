/*
 * Holds the merchant, channel, channel trade number and business code used to look up an offline
 * payment bill.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@ApiModel("查询线下支付账单")
@Data
public class RequestOfflineOederQueryVO {

    /**
     * No validation annotations here, so any field may arrive null.
     */
    @ApiModelProperty("商户code")
    private String mchCode;
    @ApiModelProperty("支付渠道code")
    private String chanCode;
    @ApiModelProperty("支付渠道流水号")
    private String tradeNo;
    @ApiModelProperty("业务code")
    private String serviceCode;


}
