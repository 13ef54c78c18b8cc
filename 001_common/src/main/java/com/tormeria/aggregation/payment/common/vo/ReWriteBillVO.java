package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import lombok.Data;

/**
 * @Description: 问题账单手动拉取重写表数据接口入参类
 */
@ApiModel("问题账单手动拉取重写表数据接口入参类")
@Data
public class ReWriteBillVO {
    /**
     * 批次号
     */
    private String batchNumber;

    /**
     * 账单日期
     */
    private String billDate;

    /**
     * 商户号
     */
    private String mchCode;


    /**
     * 渠道
     */
    private String plantform;
}
