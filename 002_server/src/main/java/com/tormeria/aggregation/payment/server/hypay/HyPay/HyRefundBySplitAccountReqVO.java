/*
 * Request body for a split-account refund, naming the bill by hy_bill_no or out_trade_no, with
 * batch_no and allot_data carried alongside. Callers check it with validateParam, which logs each
 * outcome before returning.
 */
package com.tormeria.aggregation.payment.server.hypay.HyPay;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class HyRefundBySplitAccountReqVO {

    private static final Logger log = LoggerFactory.getLogger(HyRefundBySplitAccountReqVO.class);

    private String hy_bill_no;

    private String out_trade_no;

    private String batch_no;

    private String allot_data;

    /**
     * 本类参数校验
     */
    public Boolean validateParam(){
        // Rejects only when both identifiers are blank, so either one alone passes.
        if(StringUtils.isBlank(hy_bill_no)&& StringUtils.isBlank(out_trade_no)){
            log.info("[参数校验,不通过],hy_bill_no:"+hy_bill_no+"  out_trade_no"+out_trade_no);
            return false;
        }
        if(StringUtils.isBlank(out_trade_no)){
            log.info("[参数校验,不通过]out_trade_no"+out_trade_no);
        }
        // Reached whenever hy_bill_no or out_trade_no is present.
        log.info("[参数校验,通过]");
        return true;

    }
}
