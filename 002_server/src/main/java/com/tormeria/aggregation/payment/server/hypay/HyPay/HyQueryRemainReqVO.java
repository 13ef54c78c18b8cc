/*
 * Carries the two order numbers sent with a remaining-balance query, either copied from a PayBill
 * or passed in directly. equals, hashCode and toString cover both fields.
 */
package com.tormeria.aggregation.payment.server.hypay.HyPay;

import com.tormeria.aggregation.payment.common.model.PayBill;

public class HyQueryRemainReqVO {

    private String hy_bill_no;
    private String out_trade_no;

    public HyQueryRemainReqVO(){
    }

    /**
     * Copies the bill's tradeNo into hy_bill_no and its dealTradeNo into out_trade_no. A null
     * payBill throws NullPointerException.
     */
    public HyQueryRemainReqVO(PayBill payBill){
        hy_bill_no = payBill.getTradeNo();
        out_trade_no = payBill.getDealTradeNo();
    }

    public String getHy_bill_no() {
        return this.hy_bill_no;
    }

    public String getOut_trade_no() {
        return this.out_trade_no;
    }

    public void setHy_bill_no(final String hy_bill_no) {
        this.hy_bill_no = hy_bill_no;
    }

    public void setOut_trade_no(final String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    /**
     * Equal when both numbers match, with null matching null. The canEqual call on the other side
     * keeps the relation symmetric with subclasses.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof HyQueryRemainReqVO)) return false;
        final HyQueryRemainReqVO other = (HyQueryRemainReqVO) o;
        if (!other.canEqual(this)) return false;
        final Object this$hy_bill_no = this.getHy_bill_no();
        final Object other$hy_bill_no = other.getHy_bill_no();
        if (this$hy_bill_no == null ? other$hy_bill_no != null : !this$hy_bill_no.equals(other$hy_bill_no))
            return false;
        final Object this$out_trade_no = this.getOut_trade_no();
        final Object other$out_trade_no = other.getOut_trade_no();
        if (this$out_trade_no == null ? other$out_trade_no != null : !this$out_trade_no.equals(other$out_trade_no))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof HyQueryRemainReqVO;
    }

    /**
     * With both fields null the hash is 1*59+43 = 102, then 102*59+43 = 6061. A non-null field
     * adds its String hash in place of 43.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $hy_bill_no = this.getHy_bill_no();
        result = result * PRIME + ($hy_bill_no == null ? 43 : $hy_bill_no.hashCode());
        final Object $out_trade_no = this.getOut_trade_no();
        result = result * PRIME + ($out_trade_no == null ? 43 : $out_trade_no.hashCode());
        return result;
    }

    public String toString() {
        return "HyQueryRemainReqVO(hy_bill_no=" + this.getHy_bill_no() + ", out_trade_no=" + this.getOut_trade_no() + ")";
    }

    /**
     * The arguments follow the field order: the platform bill number first, then the merchant
     * order number.
     */
    public HyQueryRemainReqVO(final String hy_bill_no, final String out_trade_no) {
        this.hy_bill_no = hy_bill_no;
        this.out_trade_no = out_trade_no;
    }
}
