/*
 * Request for adding a merchant's payment-channel parameters. It pairs application and channel
 * identifiers with the platform merchant mark, a WxPayParam object and a short third-party
 * merchant name, and Lombok @Data generates its accessors.
 */
package com.tormeria.aggregation.payment.common.vo.mchparamvo;

import com.tormeria.aggregation.payment.common.payparam.WxPayParam;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class RequestAddMchParamVo {

    @ApiModelProperty(value = "应用code")
    private String applyCode;

    @ApiModelProperty(value = "渠道id")
    private Long chanId;

    /**
     * Channel code has no ApiModelProperty, so generated API docs give it no description.
     */
    private String chanCode;

    @ApiModelProperty(value = "类型")
    private String type;

    @ApiModelProperty(value = "支付平台商户标识")
    private String merchantsMark;

    @ApiModelProperty(value = "参数")
    private WxPayParam wxPayParam;

    @ApiModelProperty(value = "三方商户简称")
    private String mchName;
}
