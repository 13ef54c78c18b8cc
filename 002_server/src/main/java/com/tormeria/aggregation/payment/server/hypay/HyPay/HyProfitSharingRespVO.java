/*
 * Profit-sharing response: adds application, merchant, service-provider and bill identifiers plus
 * the shared amount to the common status, sign and error fields it inherits.
 */
package com.tormeria.aggregation.payment.server.hypay.HyPay;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class HyProfitSharingRespVO extends HyPublicParameRespVO{
    /*
    * 应用编号
    * */
    private String app_id;
    /*
    * 商户号
    * */
    private String mch_uid;
    /*
    * 服务商应用编号
    * */
    private String isv_app_id;
    /*
    * 服务商户号
    * */
    private String isv_mch_uid;
    /*
    * 交易流水号
    * */
    private String hy_bill_no;
    /*
    * 第三方平台流水号
    * */
    private String out_trade_no;
    /*
    * 分润成功金额（单位：分）
    * */
    private String allot_amt_fen;



}
