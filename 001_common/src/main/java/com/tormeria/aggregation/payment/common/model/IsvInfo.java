/*
 * Holds one service provider record: its code, the payment channel it belongs to, and its
 * parameters kept as a single JSON string that is not parsed here.
 */
package com.tormeria.aggregation.payment.common.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * <p>
 * 服务商信息
 * </p>
 */
@Data
@ApiModel("服务商信息")
public class IsvInfo {

    /**
     * The id is not marked as a MyBatis-Plus table id here, unlike the key in BaseEntity.
     */
    @ApiModelProperty("主键")
    private Long id;

    /**
     * 服务商编码
     */
    @ApiModelProperty("服务商编码")
    private String code;

    /**
     * 渠道
     */
    @ApiModelProperty("渠道")
    private String channel;

    /**
     * 参数(json)
     */
    @ApiModelProperty("参数")
    private String param;

}
