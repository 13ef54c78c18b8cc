/*
 * Input for saving a payment channel. Only code, name and status are carried, so the PayChan id
 * and timestamps are not set from it.
 */
package com.tormeria.aggregation.payment.common.vo.chanvo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 保存渠道入参；同名属性会拷贝到渠道
 */
@Data
@ApiModel("保存渠道")
public class RequestChanVo {

    @ApiModelProperty("渠道编码")
    private String code;

    @ApiModelProperty("渠道名称")
    private String name;

    @ApiModelProperty("状态")
    private Integer status;
}
