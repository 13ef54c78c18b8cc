/*
 * Request body for binding or unbinding split-payment receivers: one external request number
 * paired with a list of receiver entries.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

/**
 * 绑定或解绑入参类
 */
@ApiModel("分账方信息,绑定或解绑")
@Data
public class RequestAddIncomeSideVO {

    @ApiModelProperty("外部请求号")
    private String out_request_no;

    @ApiModelProperty("分账方集合")
    private List<IncomeSideInfoReqVO> sideVOList;

}
