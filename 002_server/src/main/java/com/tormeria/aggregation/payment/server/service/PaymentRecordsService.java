package com.tormeria.aggregation.payment.server.service;

import com.tormeria.aggregation.payment.common.model.PaymentRecords;
import com.tormeria.aggregation.payment.server.enums.RecordsEnum;

/**
 * 支付流水
 *
 */
public interface PaymentRecordsService {

    /**
     * save
     * @param record
     */
    void save(PaymentRecords record);

    /**
     * get
     * @param id
     * @return
     */
    PaymentRecords getById(Long id);

    /**
     * 计费
     * @param billNo
     * @param outTradeNo
     * @param type
     */
    void saveByBill(String billNo,String outTradeNo,RecordsEnum type);

    /**
     * 退款计费
     * @param billNo
     * @param refundRecordsNo
     * @param type
     * @param remark
     */
    void saveByRefundBill(String billNo, String refundRecordsNo, RecordsEnum type,String remark);

}
