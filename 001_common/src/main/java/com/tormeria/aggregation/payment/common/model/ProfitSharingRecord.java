/*
 * Records one profit-sharing operation as a MyBatis-Plus entity. The all-args constructor takes
 * fields in declaration order, so adding or reordering fields changes its signature. The no-args
 * constructor lets the mapper build instances.
 */
package com.tormeria.aggregation.payment.common.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 分账操作记录表
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ProfitSharingRecord {

    /**
     * AUTO leaves the id to the database's auto-increment, so leave it null when inserting.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
    /**
     * 分账类型 0，添加分账接收方 ，1，分账
     */
    private Integer profitSharingType;
    /**
     * 微信支付平台订单号
     */
    private String outTradeNo;
    /**
     * 分账操作数据
     */
    private String profitSharingOperatingData;
    /**
     * 分账结果 0:成功，-1:失败
     */
    private Integer profitSharingResultStatus;
    /**
     * 分账失败原因
     */
    private String profitSharingResultMsg;
    /**
     * 分账失败错误码
     */
    private String profitSharingErrorCode;
    /**
     * 批次单号
     */
    private String batchNo;

}
