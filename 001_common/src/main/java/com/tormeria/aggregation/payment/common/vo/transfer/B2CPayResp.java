/*
 * Returns a B2C payment's order numbers, status and time as strings, with Lombok-generated
 * accessors.
 */
package com.tormeria.aggregation.payment.common.vo.transfer;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class B2CPayResp {


  /**
   * 商户方的操作单号
   */
  private String outBizNo;

  /**
   * 操作单号
   */
  private String paymentNo;

  /**
   * 支付状态
   */
  private String paymentStatus;


  private String paymentTime;


}
