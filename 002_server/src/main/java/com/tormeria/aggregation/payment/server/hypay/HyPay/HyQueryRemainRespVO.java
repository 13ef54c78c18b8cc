/*
 * Holds the reply to a remaining-balance query: merchant and sub-merchant ids, the two order
 * numbers and a nested HyDividableBalanceAllotData, plus the return and error fields inherited
 * from HyPublicParameRespVO. A failure reply comes from one of two error constructors, both of
 * which set the inherited return code to FAIL. A success reply comes from the no-argument
 * constructor followed by setters, or from the seven-argument constructor. equals, hashCode and
 * toString use only the fields declared here and hand the nested object to its own equals,
 * hashCode and toString.
 */
package com.tormeria.aggregation.payment.server.hypay.HyPay;

public class HyQueryRemainRespVO extends HyPublicParameRespVO{
    /**
     * Both error constructors write this value into the inherited return code.
     */
    public static final String FAIL = "FAIL";

    private String app_id;
    private String mch_uid;
    private String isv_app_id;
    private String isv_mch_uid;
    private String hy_bill_no;
    private String out_trade_no;
    /**
     * Nested allocation data. How this reply compares and hashes depends on the equals and
     * hashCode of that type.
     */
    private HyDividableBalanceAllotData hyDividableBalanceAllotData;


    /**
     * Failure reply carrying both an error code and a message, with the message first in the
     * argument list. Every field declared here stays null.
     */
    public HyQueryRemainRespVO(String errorMsg, String errorCode) {
        setReturn_code(FAIL);
        setError_code(errorCode);
        setError_msg(errorMsg);
    }
    /**
     * Failure reply carrying only a message. This constructor does not set the inherited error
     * code.
     */
    public HyQueryRemainRespVO(String errorMsg) {
        setReturn_code(FAIL);
        setError_msg(errorMsg);
    }
    public String getApp_id() {
        return this.app_id;
    }

    public String getMch_uid() {
        return this.mch_uid;
    }

    public String getIsv_app_id() {
        return this.isv_app_id;
    }

    public String getIsv_mch_uid() {
        return this.isv_mch_uid;
    }

    public String getHy_bill_no() {
        return this.hy_bill_no;
    }

    public String getOut_trade_no() {
        return this.out_trade_no;
    }

    public HyDividableBalanceAllotData getHyDividableBalanceAllotData() {
        return this.hyDividableBalanceAllotData;
    }

    public void setApp_id(final String app_id) {
        this.app_id = app_id;
    }

    public void setMch_uid(final String mch_uid) {
        this.mch_uid = mch_uid;
    }

    public void setIsv_app_id(final String isv_app_id) {
        this.isv_app_id = isv_app_id;
    }

    public void setIsv_mch_uid(final String isv_mch_uid) {
        this.isv_mch_uid = isv_mch_uid;
    }

    public void setHy_bill_no(final String hy_bill_no) {
        this.hy_bill_no = hy_bill_no;
    }

    public void setOut_trade_no(final String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setHyDividableBalanceAllotData(final HyDividableBalanceAllotData hyDividableBalanceAllotData) {
        this.hyDividableBalanceAllotData = hyDividableBalanceAllotData;
    }

    /**
     * Compares the seven own fields in declaration order, treating null as equal to null, after
     * deferring to canEqual on the other side. The inherited return and error fields take no part,
     * so two failure replies with different messages are equal.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof HyQueryRemainRespVO)) return false;
        final HyQueryRemainRespVO other = (HyQueryRemainRespVO) o;
        if (!other.canEqual(this)) return false;
        final Object this$app_id = this.getApp_id();
        final Object other$app_id = other.getApp_id();
        if (this$app_id == null ? other$app_id != null : !this$app_id.equals(other$app_id)) return false;
        final Object this$mch_uid = this.getMch_uid();
        final Object other$mch_uid = other.getMch_uid();
        if (this$mch_uid == null ? other$mch_uid != null : !this$mch_uid.equals(other$mch_uid)) return false;
        final Object this$isv_app_id = this.getIsv_app_id();
        final Object other$isv_app_id = other.getIsv_app_id();
        if (this$isv_app_id == null ? other$isv_app_id != null : !this$isv_app_id.equals(other$isv_app_id))
            return false;
        final Object this$isv_mch_uid = this.getIsv_mch_uid();
        final Object other$isv_mch_uid = other.getIsv_mch_uid();
        if (this$isv_mch_uid == null ? other$isv_mch_uid != null : !this$isv_mch_uid.equals(other$isv_mch_uid))
            return false;
        final Object this$hy_bill_no = this.getHy_bill_no();
        final Object other$hy_bill_no = other.getHy_bill_no();
        if (this$hy_bill_no == null ? other$hy_bill_no != null : !this$hy_bill_no.equals(other$hy_bill_no))
            return false;
        final Object this$out_trade_no = this.getOut_trade_no();
        final Object other$out_trade_no = other.getOut_trade_no();
        if (this$out_trade_no == null ? other$out_trade_no != null : !this$out_trade_no.equals(other$out_trade_no))
            return false;
        // The nested data is compared with its own equals. If that type does not override equals,
        // only the same instance matches.
        final Object this$hyDividableBalanceAllotData = this.getHyDividableBalanceAllotData();
        final Object other$hyDividableBalanceAllotData = other.getHyDividableBalanceAllotData();
        if (this$hyDividableBalanceAllotData == null ? other$hyDividableBalanceAllotData != null : !this$hyDividableBalanceAllotData.equals(other$hyDividableBalanceAllotData))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof HyQueryRemainRespVO;
    }

    /**
     * Folds the seven fields as result * 59 plus each field's hash, using 43 for null. Replies
     * built by either error constructor leave all seven fields null, so they all share one hash.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $app_id = this.getApp_id();
        result = result * PRIME + ($app_id == null ? 43 : $app_id.hashCode());
        final Object $mch_uid = this.getMch_uid();
        result = result * PRIME + ($mch_uid == null ? 43 : $mch_uid.hashCode());
        final Object $isv_app_id = this.getIsv_app_id();
        result = result * PRIME + ($isv_app_id == null ? 43 : $isv_app_id.hashCode());
        final Object $isv_mch_uid = this.getIsv_mch_uid();
        result = result * PRIME + ($isv_mch_uid == null ? 43 : $isv_mch_uid.hashCode());
        final Object $hy_bill_no = this.getHy_bill_no();
        result = result * PRIME + ($hy_bill_no == null ? 43 : $hy_bill_no.hashCode());
        final Object $out_trade_no = this.getOut_trade_no();
        result = result * PRIME + ($out_trade_no == null ? 43 : $out_trade_no.hashCode());
        final Object $hyDividableBalanceAllotData = this.getHyDividableBalanceAllotData();
        result = result * PRIME + ($hyDividableBalanceAllotData == null ? 43 : $hyDividableBalanceAllotData.hashCode());
        return result;
    }

    /**
     * Prints the nested data through its own toString. The inherited return and error fields are
     * not shown.
     */
    public String toString() {
        return "HyQueryRemainRespVO(app_id=" + this.getApp_id() + ", mch_uid=" + this.getMch_uid() + ", isv_app_id=" + this.getIsv_app_id() + ", isv_mch_uid=" + this.getIsv_mch_uid() + ", hy_bill_no=" + this.getHy_bill_no() + ", out_trade_no=" + this.getOut_trade_no() + ", hyDividableBalanceAllotData=" + this.getHyDividableBalanceAllotData() + ")";
    }

    public HyQueryRemainRespVO() {
    }

    /**
     * Sets all seven own fields at once for a success reply. This constructor does not touch the
     * inherited return and error fields.
     */
    public HyQueryRemainRespVO(final String app_id, final String mch_uid, final String isv_app_id, final String isv_mch_uid, final String hy_bill_no, final String out_trade_no, final com.tormeria.aggregation.payment.server.hypay.HyPay.HyDividableBalanceAllotData hyDividableBalanceAllotData) {
        this.app_id = app_id;
        this.mch_uid = mch_uid;
        this.isv_app_id = isv_app_id;
        this.isv_mch_uid = isv_mch_uid;
        this.hy_bill_no = hy_bill_no;
        this.out_trade_no = out_trade_no;
        this.hyDividableBalanceAllotData = hyDividableBalanceAllotData;
    }
}
