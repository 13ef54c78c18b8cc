/*
 * Runs one reconciliation fetch: it builds a bill request with type "1" and a fixed time range,
 * attaches the app and merchant ids, signs the request through the setter and downloads the bill.
 */
package com.tormeria.aggregation.payment.server.hypay.reconciliation;

import com.tormeria.aggregation.payment.server.hypay.HyPay.HyPublicParameReqVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>对账接口</p>
 */
public class BillService {
    private static final Logger log = LoggerFactory.getLogger(BillService.class);

    public static void reconciliation(){

       try{
           // The time fields and bill type are set here, before the setter below reads them into
           // biz_content.
           BillReqBO billReqBO = BillReqBO.builder().bill_type("1").begin_time("20210101000000").end_time("20210131000000").build();
           HyPublicParameReqVO hyPublicParamReqVO = HyPublicParameReqVO.newBuilder().app_id("YOUR_APP_ID").mch_uid("YOUR_MCH_UID").build();
           billReqBO.setHyPublicParameReqVO(hyPublicParamReqVO);
           // The returned BillResBO is not used, and any exception thrown in this block is logged
           // by the catch and not rethrown.
           billReqBO.getBill();

       }catch(Exception e){
           log.error("reconciliation error =",e);
       }

    }

    public static void main(String[] args) {
        reconciliation();
    }
}
