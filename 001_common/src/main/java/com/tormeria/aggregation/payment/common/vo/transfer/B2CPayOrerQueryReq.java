/*
 * Carries a B2C payment order query with the merchant code, the channel code and both order
 * numbers. chanCode is only checked for null, so an empty string passes, unlike mchCode under
 * @NotBlank.
 */
package com.tormeria.aggregation.payment.common.vo.transfer;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.NoArgsConstructor;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Data
@NoArgsConstructor
public class B2CPayOrerQueryReq {

  // 商户code
  @ApiModelProperty(value = "商户code")
  @NotBlank(message = "应用ID不能为空")
  private String mchCode;

  // 支付渠道code
  @ApiModelProperty(value = "支付渠道code")
  @NotNull(message = "支付渠道不能为空")
  private String chanCode;

  /**
   * Neither order number has a validation constraint, so both may be null.
   */
  @ApiModelProperty(value = "业务方操作单号 ")
  private String outBizNo;
  @ApiModelProperty(value = "支付平台返回的单号 ")
  private String paymentNo;

}
