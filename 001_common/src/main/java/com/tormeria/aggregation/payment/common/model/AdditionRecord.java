package com.tormeria.aggregation.payment.common.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 补单记录
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ApiModel("补单记录")
public class AdditionRecord extends BaseEntity {

    /**
     * 商户订单号
     */
    @ApiModelProperty("商户订单号")
    private String outTradeNo;

    /**
     * 渠道订单号
     */
    @ApiModelProperty("渠道订单号")
    private String tradeNo;

    /**
     * 渠道类型
     */
    @ApiModelProperty("渠道类型")
    private String type;

    /**
     * 补单状态 1处理中 2失败 3成功
     */
    @ApiModelProperty("补单状态")
    private Integer orderStatus;

}
