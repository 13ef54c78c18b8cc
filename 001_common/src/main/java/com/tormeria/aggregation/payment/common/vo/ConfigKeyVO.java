/*
 * Holds one merchant's key and certificate settings: key and certificate file paths, serial number
 * and apiV3 key. It is built through Lombok's builder or its constructors.
 */
package com.tormeria.aggregation.payment.common.vo;

import com.tormeria.aggregation.payment.common.model.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@ApiModel(value = "密钥证书配置")
public class ConfigKeyVO extends BaseEntity {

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

}
