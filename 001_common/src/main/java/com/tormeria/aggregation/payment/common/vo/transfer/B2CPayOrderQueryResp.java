package com.tormeria.aggregation.payment.common.vo.transfer;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 转账订单查询结果
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
public class B2CPayOrderQueryResp extends B2CPayResp {

  /**
   * 转账状态
   */
  private String status;

  /**
   * 收款方id
   */
  private String toUserId;

  /**
   * 收款方姓名
   */
  private String toUserName;

  /**
   * 转账金额
   */
  private String paymentAmount;

  /**
   * 手续费
   */
  private String orderFee;

  /**
   * 失败原因
   */
  private String failReason;

  /**
   * 错误码
   */
  private String error_code;

  /**
   * 备注
   */
  private String remark;

}
