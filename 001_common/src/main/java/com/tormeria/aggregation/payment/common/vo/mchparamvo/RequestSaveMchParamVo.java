/*
 * Carries merchant and channel ids and codes, a type, a payment platform merchant mark and a
 * WxPayParam object. Lombok @Data generates getters, setters, equals, hashCode and toString.
 */
package com.tormeria.aggregation.payment.common.vo.mchparamvo;

import com.tormeria.aggregation.payment.common.payparam.WxPayParam;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class RequestSaveMchParamVo {
    @ApiModelProperty(value = "商户id")
    private Long mchId;
    /**
     * Unlike the id fields, the name and code fields carry no Swagger description.
     */
    private String mchName;
    private String mchCode;
    @ApiModelProperty(value = "渠道id")
    private Long chanId;
    private String chanCode;
    @ApiModelProperty(value = "类型")
    private String type;
    @ApiModelProperty(value = "支付平台商户标识")
    private String merchantsMark;
    @ApiModelProperty(value = "参数")
    private WxPayParam wxPayParam;
}
