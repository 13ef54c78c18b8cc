/*
 * Plain holder of wxPayV3 payment settings, with Lombok generating accessors, equals, hashCode and
 * toString; the fields hold file paths to key material, not the keys themselves.
 */
package com.tormeria.aggregation.payment.common.vo.transfer;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * wxPayV3 支付属性汇总
 *
 */
@Data
public class WxPayV3 {

    @ApiModelProperty(value = "商户id")
    private String merchantId;

    @ApiModelProperty(value = "私钥路径")
    private String privateKeyPath;

    @ApiModelProperty(value = "私人证书路径")
    private String privateCertPath;

    @ApiModelProperty(value = "连续数")
    private String serialNo;

    @ApiModelProperty(value = "apiV3密钥")
    private String apiV3Key;

    /**
     * Unlike the other fields, this one has no Swagger description.
     */
    private String appid;
}
