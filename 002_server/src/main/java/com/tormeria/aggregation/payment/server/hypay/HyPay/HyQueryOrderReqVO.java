/*
 * Query-order request whose two identifiers can be filled in by hand or copied from a stored
 * PayBill.
 */
package com.tormeria.aggregation.payment.server.hypay.HyPay;

import com.tormeria.aggregation.payment.common.model.PayBill;

import io.swagger.annotations.ApiModel;
import lombok.Data;

@Data
@ApiModel("汇元支付订单查询入参")
public class HyQueryOrderReqVO {


	/**
	 * 平台订单号
	 */
	private String hy_bill_no;
	/*
	* 外部商户订单号
	* */
	private String out_trade_no;



	public HyQueryOrderReqVO() {
	}
	/**
	 * Copies the bill's trade number into hy_bill_no and its deal trade number into out_trade_no;
	 * a null payBill throws NullPointerException.
	 */
	public HyQueryOrderReqVO(PayBill payBill) {
		this.hy_bill_no = payBill.getTradeNo();
		this.out_trade_no = payBill.getDealTradeNo();
	}


	
}
