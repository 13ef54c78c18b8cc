package com.tormeria.aggregation.payment.common.vo.datastatistics;

import java.time.LocalDate;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * @Description 支付数据统计查询条件
 */
@Data
public class PayDataStatisticsReqVO {

    /**
     * 申请编号
     */
    @NotBlank(message = "应用编号不能为空")
    private String applyCode;

    /**
     * 开始日期(含)
     */
    @NotNull(message = "开始日期不能为空")
    private LocalDate startTime;

    /**
     * 结束日期(含)
     */
    @NotNull(message = "结束日期不能为空")
    private LocalDate endTime;
}
