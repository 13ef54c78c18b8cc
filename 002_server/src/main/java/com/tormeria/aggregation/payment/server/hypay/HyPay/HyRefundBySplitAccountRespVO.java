/*
 * Response of a split-account refund. It extends the shared response fields with the merchant and
 * bill identifiers. It also has constructors that build a failed reply directly.
 */
package com.tormeria.aggregation.payment.server.hypay.HyPay;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class HyRefundBySplitAccountRespVO  extends HyPublicParameRespVO {
    public static final String FAIL = "FAIL";
    private String app_id;

    private String mch_uid;

    private String isv_app_id ;

    private String isv_mch_uid  ;

    private String hy_bill_no ;

    private String out_trade_no;

    private String total_fee ;



    /**
     * Marks the reply as FAIL and fills in both the error code and the message.
     */
    public HyRefundBySplitAccountRespVO(String errorMsg, String errorCode) {
        this.setReturn_code(FAIL);
        this.setError_code(errorCode);
        this.setError_msg(errorMsg);
    }
    /**
     * Same failure reply, but error_code is left unset.
     */
    public HyRefundBySplitAccountRespVO(String errorMsg) {
        this.setReturn_code(FAIL);
        this.setError_msg(errorMsg);
    }

}
