package com.tormeria.aggregation.payment.common.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 线下支付配置信息
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ApiModel("线下支付配置")
public class OfflinePayConfig extends BaseEntity {

    /**
     * 商户编码
     */
    @ApiModelProperty("商户编码")
    private String code;

    /**
     * 渠道id
     */
    @ApiModelProperty("渠道id")
    private Long chanId;

    /**
     * 业务编码
     */
    @ApiModelProperty("业务编码")
    private String serviceCode;

    /**
     * 参数(json)
     */
    @ApiModelProperty("参数")
    private String param;

}
