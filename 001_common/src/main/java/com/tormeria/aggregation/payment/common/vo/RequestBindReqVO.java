/*
 * Paged filter for profit-sharing binds. pageNum and pageSize pick the page, and mainMerchant and
 * accountId match the ProfitSharingBind fields of the same names.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 分账绑定关系条件查询
 */
@Data
@ApiModel("分账绑定关系查询")
public class RequestBindReqVO {

    @ApiModelProperty("第几页")
    private Integer pageNum;

    @ApiModelProperty("每页行数")
    private Integer pageSize;

    @ApiModelProperty("主商户号")
    private String mainMerchant;

    @ApiModelProperty("分账方账户")
    private String accountId;
}
