package com.tormeria.aggregation.payment.common.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 支付单记录
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ApiModel("支付单记录")
public class PaymentRecords extends BaseEntity {

    /**
     * 商户订单号
     */
    @ApiModelProperty("商户订单号")
    private String outTradeNo;

    /**
     * 商户退款单号
     */
    @ApiModelProperty("商户退款单号")
    private String outRefundNo;

    /**
     * 业务编码
     */
    @ApiModelProperty("业务编码")
    private String serviceCode;

    /**
     * 结果
     */
    @ApiModelProperty("结果")
    private Integer results;

    /**
     * 备注
     */
    @ApiModelProperty("备注")
    private String remark;

}
