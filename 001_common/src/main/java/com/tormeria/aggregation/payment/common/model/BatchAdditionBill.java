package com.tormeria.aggregation.payment.common.model;

import lombok.Data;

/**
 * 微信对账单上传model
 */
@Data
public class BatchAdditionBill extends BaseEntity{
    //微信上传批次号
    private String batchNo;
    //商户订单号
    private String outTradeNo;
    //微信商户上传对账单附加接口，返回实例id
    private String batchInstanceId;
    //服务商员工标识
    private String isvOrgId;


}
