/*
 * Holds one row of a payment channel's bill, with money as BigDecimal and each time or date as an
 * unparsed String; Lombok's @Data supplies accessors, equals, hashCode and toString, and the
 * Swagger annotations label fields in generated API docs.
 */
package com.tormeria.aggregation.payment.common.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.math.BigDecimal;

/**
 * 渠道账单实体类
 */
@Data
@ApiModel(value="渠道账单")
public class ChannelBill extends BaseEntity{

	@ApiModelProperty(value = "交易时间")
    private String tradeTime;

    @ApiModelProperty(value = "订单id")
    private String transactionId;

    /**
     * Money fields use BigDecimal so sums and differences stay exact in decimal, unlike double.
     */
    @ApiModelProperty(value = "交易金额")
    private BigDecimal totalFee;

    @ApiModelProperty(value = "退款id")
    private String refundId;

    @ApiModelProperty(value = "退款金额")
    private BigDecimal refundFee;

    @ApiModelProperty(value = "手续费")
    private BigDecimal poundage;

    @ApiModelProperty(value = "附加")
    private String attach;

    @ApiModelProperty(value = "商品名称")
    private String deviceInfo;

    @ApiModelProperty(value = "交易状态")
    private String tradeState;

    @ApiModelProperty(value = "appId")
    private String appId;

    @ApiModelProperty(value = "退款状态")
    private String refundState;

    @ApiModelProperty(value = "退款时间")
    private String refundTime;

    @ApiModelProperty(value = "支付方式")
    private String payType;

    @ApiModelProperty(value = "商户id")
    private String mchId;

    /**
     * Date and state are plain Strings, so no format or set of values is enforced here.
     */
    @ApiModelProperty(value = "对账时间")
    private String contrastDate;

    @ApiModelProperty(value = "对账状态")
    private String contrastState;

    @ApiModelProperty(value = "商户订单号")
    private String mchOrderId;

    @ApiModelProperty(value = "应用code")
    private String applyCode;

    @ApiModelProperty(value = "支付渠道")
    private String payChannel;

    @ApiModelProperty(value = "支付金额")
    private BigDecimal payAmount;

    @ApiModelProperty(value = "应结金额")
    private BigDecimal shouldAmount;

    /**
     * Unlike the other fields, this one has no ApiModelProperty, so generated docs show it without
     * a description.
     */
    private String serviceCode;

}
