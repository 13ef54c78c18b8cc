package com.tormeria.aggregation.payment.common.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 批量转账明细记录
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class TransferRecord extends BaseEntity {

    /**
     * 商家批次单号
     */
    private String outBatchNo;

    /**
     * 微信批次单号
     */
    private String batchId;

    /**
     * 批次名称
     */
    private String batchName;

    /**
     * 批次备注
     */
    private String batchRemark;

    /**
     * 商家明细单号
     */
    private String outDetailNo;

    /**
     * 转账金额，单位为分
     */
    private Integer amount;

    /**
     * 用户openid
     */
    private String openId;

    /**
     * 收款用户姓名
     */
    private String userName;

    /**
     * 转账备注
     */
    private String remark;

    /**
     * 明细状态
     */
    private String transferStatus;

    /**
     * 渠道编码
     */
    private String type;
}
