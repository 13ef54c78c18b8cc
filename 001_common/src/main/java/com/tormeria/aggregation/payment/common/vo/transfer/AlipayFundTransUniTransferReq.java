/*
 * Holds one Alipay single-transfer request as plain string fields, with the payee and the
 * original-signature details held in two nested static classes. Lombok @Data generates the
 * accessors, equals, hashCode and toString, and @NoArgsConstructor generates the empty
 * constructor, so an instance is created empty and then filled through setters.
 */
package com.tormeria.aggregation.payment.common.vo.transfer;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 支付宝单笔转账请求
 *
 */
@Data
@NoArgsConstructor
public class AlipayFundTransUniTransferReq {

  /**
   * 转账交易号
   */
  private String out_biz_no;
  /**
   * 转账金额
   */
  private String trans_amount;
  /**
   * 业务产品码，用于区分B2B/B2C场景产品签约
   *
   */
  private String product_code;
  private String biz_scene;
  private String order_title;
  private String original_order_id;

  private String remark;
  private String business_params;

  private Participant payee_info;

  /**
   * Lombok names accessors after these snake_case fields, for example getSign_data(). An unset
   * nested object stays null.
   */
  private SignData sign_data;

  @Data
  @NoArgsConstructor
  public static class Participant {

    /**
     * 对应参与方在支付宝的身份标识。
     */
    private String identity;
    /**
     * 参与方的标识ID类型,目前支持如下类型： 1. ALIPAY_USER_ID： 支付宝的会员ID； 2. ALIPAY_OPEN_ID：用户在支付宝的公开ID； 3.
     * ALIPAY_LOGON_ID: 用户的登录Id。
     */
    private String identity_type;

    /**
     * 参与方真实姓名。
     */

    private String name;
  }

  @Data
  @NoArgsConstructor
  public static class SignData {

    private String ori_sign;
    private String ori_sign_type;
    private String ori_char_set;
    private String partner_id;
    private String ori_app_id;
    private String ori_out_biz_no;

  }

}
