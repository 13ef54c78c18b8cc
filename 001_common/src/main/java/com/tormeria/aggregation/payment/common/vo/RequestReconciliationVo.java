/*
 * Paged filter for reconciliation results, by application, channel and a start and end date. It
 * has the same fields as the error-bill filter except the batch number.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 对账结果条件查询
 */
@Data
@ApiModel("对账结果查询")
public class RequestReconciliationVo {

    @ApiModelProperty("第几页")
    private Integer pageNum;

    @ApiModelProperty("每页行数")
    private Integer pageSize;

    @ApiModelProperty("应用编码")
    private String applyCode;

    @ApiModelProperty("对账渠道")
    private String channel;

    @ApiModelProperty("对账开始日期")
    private String startDate;

    @ApiModelProperty("对账结束日期")
    private String endDate;
}
