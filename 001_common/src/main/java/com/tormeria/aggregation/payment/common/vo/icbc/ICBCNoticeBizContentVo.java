/*
 * Holds the decoded business content of a bank payment notice as plain Strings: result code and
 * message, merchant and order identifiers, amounts, payment time and type. Lombok supplies
 * accessors, a builder and both constructors.
 */
package com.tormeria.aggregation.payment.common.vo.icbc;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 通知加密前参数文件
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ICBCNoticeBizContentVo {

    private String return_code;//返回码

    private String return_msg;//返回信息

    private String msg_id;//交易流水号

    private String mer_id;//商户号

    private String total_amt;//订单支付的总金额

    private String payment_amt;//可入账金额，即扣除优惠后的最终支付金额

    private String out_trade_no;//商户订单号
    private String order_id;//由网关返回的订单号

    /**
     * Like the other fields, kept as an unparsed String, so any date or amount parsing falls to
     * the reader.
     */
    private String pay_time;

    private String total_disc_amt;

    private String attach;

    private String third_trade_no;

    private String pay_type;

    private String access_type;

}
