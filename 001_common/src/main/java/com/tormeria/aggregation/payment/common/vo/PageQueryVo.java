/*
 * Carries paging settings and a request number for a query.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel(value = "绑定关系查询")
public class PageQueryVo {
    
    /**
     * As primitive ints, both fields keep these defaults when never set; this class checks no
     * range.
     */
    @ApiModelProperty(value = "每页行数,不填支付宝默认20,取值范围是(0,100]")
    private int pageSize=20;
    
    @ApiModelProperty(value = "第几页,默认第1页")
    private int pageNum=1;
    
    @ApiModelProperty(value = "绑定分账关系时,我方生成的唯一单号")
    private String outRequestNo;
}
