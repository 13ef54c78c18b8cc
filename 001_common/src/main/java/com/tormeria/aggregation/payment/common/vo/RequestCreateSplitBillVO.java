/*
 * Unified input for creating a split-bill order: pay channel, operator, upstream trade number,
 * caller-generated settlement request number and the receivers sharing the payment.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

import javax.validation.constraints.NotNull;

@ApiModel("分账订单统一入参")
@Data
public class RequestCreateSplitBillVO {

    /**
     * Only null is rejected on validation; an empty channel string passes.
     */
    @ApiModelProperty("支付渠道")
    @NotNull(message = "支付渠道不能为空")
    private String payChannel;

    @ApiModelProperty("操作人id")
    private String createdById;

    @ApiModelProperty("操作人姓名")
    private String createdByName;

    @ApiModelProperty("支付宝订单号")
    private String tradeNo;

    @ApiModelProperty("结算请求流水号,开发者自行生成并保证唯一性")
    private String outRequestNo;

    @ApiModelProperty("分账方列表")
    private List<IncomeSideInfoReqVO> incomeSideList;


}
