/*
 * Simpler paged bill query by status, merchant, channel and one order number.
 */
package com.tormeria.aggregation.payment.common.vo.paybillvo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 账单分页查询
 */
@Data
@ApiModel("账单分页查询")
public class RequesstPayBillPageVo {

    @ApiModelProperty("页码")
    private Integer pageNum;

    @ApiModelProperty("每页条数")
    private Integer pageSize;

    @ApiModelProperty("状态")
    private Integer status;

    @ApiModelProperty("商户编码")
    private String mchCode;

    /**
     * The field is spelled paychannel, so name-based copying to or from payChannel fields does not
     * match it.
     */
    @ApiModelProperty("支付渠道")
    private String paychannel;

    @ApiModelProperty("订单号")
    private String orderNo;
}
