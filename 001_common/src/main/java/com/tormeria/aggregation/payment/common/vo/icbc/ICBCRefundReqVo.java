package com.tormeria.aggregation.payment.common.vo.icbc;

import io.swagger.annotations.ApiModel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 聚合支付B2C线上消费退款API
 */
@ApiModel("聚合支付B2C线上消费退款请求参数")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ICBCRefundReqVo implements Serializable {
    /**商户编号*/
    private String mer_id;
    /**退货流水号*/
    private String outtrx_serial_no;
    /**订单号*/
    private String order_id;
    /**原订单唯一标识号*/
    private String out_trade_no;
    /**退货金额*/
    private String ret_total_amt;
    /**交易币种*/
    private String trnsc_ccy;
}
