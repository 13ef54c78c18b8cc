package com.tormeria.aggregation.payment.common.vo.business;

import java.math.BigDecimal;

import lombok.Data;

/**
 * @Description: 账单
 */
@Data
public class BusinessBillVO {

    /**
     * 机构编码
     */
    private String organCode;

    /**
     * 机构名称
     */
    private String organName;

    /**
     * 商户编码 ( mchId)
     */
    private String merchantCode;

    /**
     * 商户订单号 （orderNo）
     */
    private String merchantOrderId;

    /**
     * 渠道流水号
     */
    private String channelFlowNo;

    /**
     * 交易日期
     */
    private String transactionDate;

    /**
     * 交易金额
     */
    private BigDecimal transactionAmount;

    /**
     * 交易类型
     */
    private Integer transactionType;

    /*******************************
     ***补充字段
     *******************************/

    /**订单支付时间(交易时间)**/
    private String orderPaymentTime;

    /**退款流水号**/
    private String refundSerialNumber;

    /**属于哪个医院**/
    private String serviceCode;
}
