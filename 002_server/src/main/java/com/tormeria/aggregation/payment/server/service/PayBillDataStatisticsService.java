package com.tormeria.aggregation.payment.server.service;

import com.tormeria.aggregation.payment.common.vo.datastatistics.PayDataStatisticsReqVO;
import com.tormeria.aggregation.payment.common.vo.datastatistics.PayDataStatisticsResp;

import java.time.LocalDate;

/**
 * 账单统计
 */
public interface PayBillDataStatisticsService {

    /**
     * 统计指定日期的账单
     *
     * @param localDate
     */
    void dataStatistics(LocalDate localDate);

    /**
     * 查询账单统计
     *
     * @param payDataStatisticsReqVO
     * @return
     */
    PayDataStatisticsResp queryDataStatistics(PayDataStatisticsReqVO payDataStatisticsReqVO);
}
