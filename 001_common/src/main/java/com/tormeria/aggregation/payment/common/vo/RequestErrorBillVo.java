/*
 * Paged filter for reconciliation error bills, by application, channel, reconciliation batch and a
 * date range.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 差错账单条件查询
 */
@Data
@ApiModel("差错账单查询")
public class RequestErrorBillVo {

    @ApiModelProperty("第几页")
    private Integer pageNum;

    @ApiModelProperty("每页行数")
    private Integer pageSize;

    @ApiModelProperty("应用编码")
    private String applyCode;

    @ApiModelProperty("对账渠道")
    private String channel;

    @ApiModelProperty("对账批次")
    private String batchNumber;

    /**
     * Both dates are plain strings, so their format and whether the end date is included are left
     * to the query that reads them.
     */
    @ApiModelProperty("对账开始日期")
    private String startDate;

    @ApiModelProperty("对账结束日期")
    private String endDate;
}
