package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import lombok.Data;

import java.math.BigDecimal;

/**
 * 退款同步返回
 */
@ApiModel("退款同步返回")
@Data
public class ResponseRefundOrderVo {
    // 通信标识
    private String returnCode;
    // 返回错误信息
    private String returnMsg;
    // 业务结果
    private String resultCode;
    // 错误代码
    private String errorCode;
    // 错误代码描述
    private String errCodeDes;
    // 商户系统内部的订单号
    private String outTradeNo;
    // 商户系统内部的退款订单号
    private String outRefundNo;
    // 渠道订单号
    private String dealTradeNo;
    // 渠道退款单号
    private String dealRefundNo;
    // 订单金额
    private BigDecimal totalAmount;
    // 退款金额
    private BigDecimal refundAmount;
}
