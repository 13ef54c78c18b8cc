/*
 * Holds one payment bill: the merchant, platform and system order numbers, the order, deal and
 * refund amounts, the pay and refund times, and the pay and refund notify URLs. Lombok's equals
 * and hashCode use only the fields declared here, since callSuper is false. They compare
 * BigDecimal amounts with equals, which is scale-sensitive. So bills with orderAmount 10.0 and
 * 10.00 are not equal.
 */
package com.tormeria.aggregation.payment.common.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.math.BigDecimal;
import java.util.Date;

/**
 * <p>
 * 支付账单信息
 * </p>
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ApiModel("支付账单")
public class PayBill extends BaseEntity {

    /**
     * 商户订单号
     */
    @ApiModelProperty("商户订单号")
    private String outTradeNo;

    /**
     * 平台交易号
     */
    @ApiModelProperty("平台交易号")
    private String dealTradeNo;

    /**
     * 系统流水号
     */
    @ApiModelProperty("系统流水号")
    private String tradeNo;

    /**
     * 订单金额
     */
    @ApiModelProperty("订单金额")
    private BigDecimal orderAmount;

    /**
     * 交易金额
     */
    @ApiModelProperty("交易金额")
    private BigDecimal dealAmount;

    /**
     * 交易渠道
     */
    @ApiModelProperty("交易渠道")
    private String tradeChannel;

    /**
     * 交易类型
     */
    @ApiModelProperty("交易类型")
    private String tradeType;

    /**
     * 退款金额
     */
    @ApiModelProperty("退款金额")
    private BigDecimal refundAmount;

    /**
     * 支付时间
     */
    @ApiModelProperty("支付时间")
    private Date payTime;

    /**
     * 退款时间
     */
    @ApiModelProperty("退款时间")
    private Date refundTime;

    /**
     * 商品信息
     */
    @ApiModelProperty("商品信息")
    private String goodsInfo;

    /**
     * 商户编码
     */
    @ApiModelProperty("商户编码")
    private String mchCode;

    /**
     * 业务编码
     */
    @ApiModelProperty("业务编码")
    private String serviceCode;

    private String outRefundNo;

    /**
     * Also has no Swagger description, and like outRefundNo it counts toward equality.
     */
    private String refundNo;

    /**
     * 附加数据
     */
    @ApiModelProperty("附加数据")
    private String attach;

    /**
     * 系统扩展数据
     */
    @ApiModelProperty("系统扩展数据")
    private String remake;

    /**
     * 支付回调地址
     */
    @ApiModelProperty("支付回调地址")
    private String payNotifyUrl;

    /**
     * 退款回调通知地址
     */
    @ApiModelProperty("退款回调通知地址")
    private String refundNotifyUrl;

}
