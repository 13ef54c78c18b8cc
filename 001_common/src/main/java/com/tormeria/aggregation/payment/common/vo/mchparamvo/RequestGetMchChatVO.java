/*
 * Request holding a merchant's id and code, documented as fetching all of that merchant's
 * channels, with accessors generated by Lombok @Data.
 */
package com.tormeria.aggregation.payment.common.vo.mchparamvo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@ApiModel("获取商户所有渠道")
@Data
public class RequestGetMchChatVO {

    @ApiModelProperty(value = "商户id")
    private Long mchId;

    @ApiModelProperty(value = "商户code")
    private String mchCode;
}
