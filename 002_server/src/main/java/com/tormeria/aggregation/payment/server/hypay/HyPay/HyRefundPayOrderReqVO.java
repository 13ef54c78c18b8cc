/*
 * Parameters for a unified refund call. The second constructor fills them from a
 * RequestRefundOrderVo: it copies the deal trade number, converts both amounts with MoneyUtil, and
 * generates a fresh refund number.
 */
package com.tormeria.aggregation.payment.server.hypay.HyPay;

import com.tormeria.aggregation.payment.common.vo.RequestRefundOrderVo;
import com.tormeria.aggregation.payment.server.hypay.hyutil.MoneyUtil;
import com.tormeria.aggregation.payment.server.hypay.hyutil.TradeNoUtil;

import io.swagger.annotations.ApiModel;
import lombok.Data;

@ApiModel("汇元统一退款接口入参")
@Data
public class HyRefundPayOrderReqVO {
    private  String out_trade_no;

    private  String out_refund_no;

    /**
     * Amounts are held as whole int values in fen.
     */
    private  int total_fee;

    private  int refund_fee;

    /**
     * Leaves the strings null and both fees at 0.
     */
    public HyRefundPayOrderReqVO() {
    }

    public HyRefundPayOrderReqVO(RequestRefundOrderVo requestRefundOrderVo) {
        this.out_trade_no = requestRefundOrderVo.getDealTradeNo();
        //订单总金额，元转分
        this.total_fee = MoneyUtil.yuanToFen(requestRefundOrderVo.getTotalAmount().toString());

        // The refund amount goes through the same conversion as the total.
        this.refund_fee = MoneyUtil.yuanToFen(requestRefundOrderVo.getRefundAmount().toString());

        // A new number is created on every construction, so two objects built from one request
        // carry different out_refund_no values.
        this.out_refund_no= TradeNoUtil.createOutRefundNo();
    }
}
