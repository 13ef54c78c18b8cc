package com.tormeria.aggregation.payment.common.vo.datastatistics;

import lombok.Data;

/**
 * @ClassName PayDataPieChartChartStatisticsEntity
 * @Description 收款记录饼图实体类
 */
@Data
public class PayDataPieChartChartStatisticsEntity {

    /** 类型名称 */
    private String typeName;
    /** 占比 */
    private String percentage;
    /** 支付数量 */
    private Integer payCount;
    /** 退款数量 */
    private Integer refundCount;



}
