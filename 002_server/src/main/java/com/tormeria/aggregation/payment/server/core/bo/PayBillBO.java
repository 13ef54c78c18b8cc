/*
 * Carries the data of one payment or refund bill: the order numbers used by the platform, by the
 * processing system and by the channel, plus amounts, times, merchant and service codes and the
 * callback addresses.
 */
package com.tormeria.aggregation.payment.server.core.bo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates accessors, equals, hashCode and toString over all fields, plus a builder, an
 * all-field constructor and an empty one; nothing validates input, so unset fields stay null.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class PayBillBO {
    /** 第三方交易号（运营侧平台交易订单号） **/
    private String outTradeNo;
    /** 处理支付系统交易号（处理订单号） **/
    private String dealTradeNo;
    /** 第三方支付交易号（渠道方交易号） **/
    private String tradeNo;
    /** 订单金额 **/
    private BigDecimal orderAmount;
    /** 实际交易金额 **/
    private BigDecimal dealAmount;
    /** 交易对象 **/
    private String tradeChannel;
    /** 交易类型 **/
    private String tradeType;
    /** 退款金额 **/
    private BigDecimal refundAmount;
    /** 支付时间 **/
    private Date payTime;
    /** 退款时间 **/
    private Date refundTime;
    /** 商品信息 **/
    private String goodsInfo;
    /** 商户号 **/
    private String mchCode;
    /** 服务编号 **/
    private String serviceCode;
    /** 第三方退款单号(运营侧平台退款订单号) **/
    private String outRefundNo;
    /** 退款系统退款单号(处理退款订单号) **/
    private String refundNo;
    /** 附加数据 **/
    private String attach;
    /** 系统扩展数据 **/
    private String remake;
    /** 支付回调地址 **/
    private String payNotifyUrl;
    /** 退款回调通知地址 **/
    private String refundNotifyUrl;
}
