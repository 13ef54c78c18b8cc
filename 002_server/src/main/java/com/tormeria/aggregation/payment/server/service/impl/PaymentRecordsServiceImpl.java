/*
 * Writes transaction records, either from a caller-built PaymentRecords or from a trade number,
 * service code and RecordsEnum outcome. Every path sets status to 1 before insert.
 * getPaymentRecords builds the shared record for the bill and refund variants, and the refund
 * variant adds the refund number.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.tormeria.aggregation.payment.common.model.PaymentRecords;
import com.tormeria.aggregation.payment.server.enums.RecordsEnum;
import com.tormeria.aggregation.payment.server.mapper.PaymentRecordsMapper;
import com.tormeria.aggregation.payment.server.service.PaymentRecordsService;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 交易记录的实现类
 * @projectName: aggregation-service
 **/
@Service
public class PaymentRecordsServiceImpl implements PaymentRecordsService {

    private static final Logger log = LoggerFactory.getLogger(PaymentRecordsServiceImpl.class);

    @Autowired
    private PaymentRecordsMapper paymentRecordsMapper;

    @Override
    public void save(PaymentRecords paymentRecords) {
        // Any status the caller set is overwritten, so saved records always start at 1.
        paymentRecords.setStatus(1);
        paymentRecordsMapper.insert(paymentRecords);
    }

    @Override
    public PaymentRecords getById(Long id) {
        return paymentRecordsMapper.selectById(id);
    }

    @Override
    public void saveByBill(String outTradeNo, String serviceCode, RecordsEnum recordsEnum) {

        PaymentRecords paymentRecords = getPaymentRecords(outTradeNo, serviceCode, recordsEnum);
        paymentRecordsMapper.insert(paymentRecords);
    }

    @NotNull
    private PaymentRecords getPaymentRecords(String outTradeNo, String serviceCode, RecordsEnum recordsEnum) {
        PaymentRecords paymentRecords = new PaymentRecords();
        paymentRecords.setStatus(1);
        paymentRecords.setOutTradeNo(outTradeNo);
        paymentRecords.setServiceCode(serviceCode);
        paymentRecords.setResults(recordsEnum.getValue());
        paymentRecords.setRemark(recordsEnum.getDisplay());
        return paymentRecords;
    }

    @Override
    public void saveByRefundBill(String outTradeNo, String serviceCode, RecordsEnum recordsEnum, String outRefundNo) {
        PaymentRecords paymentRecords = getPaymentRecords(outTradeNo, serviceCode, recordsEnum);
        paymentRecords.setOutTradeNo(outTradeNo);
        // The refund number is the only field this variant adds to what getPaymentRecords builds.
        paymentRecords.setOutRefundNo(outRefundNo);
        paymentRecordsMapper.insert(paymentRecords);
    }
}
