/*
 * Holds the two refund identifiers used to query a refund order, built either empty or from a
 * PayBill.
 */
package com.tormeria.aggregation.payment.server.hypay.HyPay;

import com.tormeria.aggregation.payment.common.model.PayBill;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class HyQueryRefundOrderReqVO {

    /**
     * 商户侧退款单号,商户支付系统生成的唯一退款单号
     */
    private String out_refund_no;

    /**
     * 海云退款凭证号，海云支付系统生成的唯一退款单号（若out_refund_no传值了本参数可不传）
     */
    private String hy_refund_no;

    /**
     * Maps the bill's outRefundNo to hy_refund_no and its refundNo to out_refund_no.
     */
    public HyQueryRefundOrderReqVO(PayBill payBill) {
        this.hy_refund_no = payBill.getOutRefundNo();
        this.out_refund_no = payBill.getRefundNo();
    }
}
