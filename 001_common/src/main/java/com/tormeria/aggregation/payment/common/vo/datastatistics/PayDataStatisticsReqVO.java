package com.tormeria.aggregation.payment.common.vo.datastatistics;

import java.time.LocalDate;


import lombok.Data;

/**
 * @Description 支付数据统计查询条件
 */
@Data
public class PayDataStatisticsReqVO {

    /**
     * 申请编号
     */
    private String applyCode;

    /**
     * 开始日期(含)
     */
    private LocalDate startTime;

    /**
     * 结束日期(含)
     */
    private LocalDate endTime;
}
