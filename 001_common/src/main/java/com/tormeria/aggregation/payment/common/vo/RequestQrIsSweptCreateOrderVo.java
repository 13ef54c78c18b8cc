package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.math.BigDecimal;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * 用户二维码支付vo
 */
@ApiModel("用户二维码支付vo")
@Data
public class RequestQrIsSweptCreateOrderVo {
    /**
     * 支付渠道
     */
    @ApiModelProperty(value = "支付渠道")
    @NotNull(message = "支付渠道不能为空")
    private String payChannel;
    /**
     * 支付类型
     */
    @ApiModelProperty(value = "支付类型")
    @NotNull(message = "支付类型不能为空")
    private String payType;

    /**
     * 商户编码
     */
    @ApiModelProperty(value = "商户编码")
    @NotBlank(message = "商户编码不能为空")
    private String mchCode;

    /**
     * 业务编码
     */
    @ApiModelProperty(value = "业务编码")
    @NotBlank(message = "业务编码不能为空")
    private String serviceCode;

    /**
     * 用户二维码编号
     */
    @ApiModelProperty(value = "用户二维码编号")
    private String qrNo;

    /**
     * 商户订单号
     */
    @ApiModelProperty(value = "商户订单号")
    @NotBlank(message = "商户订单号不能为空")
    private String outTradeNo;

    /**
     * 商户订单总金额
     */
    @ApiModelProperty(value = "商户订单总金额")
    @NotNull(message = "商户订单总金额不能为空")
    private BigDecimal totalAmount;

    /**
     * 商户订单实际支付金额
     */
    @ApiModelProperty(value = "商户订单实际支付金额")
    @NotNull(message = "商户订单实际支付金额不能为空")
    private BigDecimal actuallyAmount;

    /**
     * 商品信息
     */
    @ApiModelProperty(value = "商品信息")
    @NotBlank(message = "商品信息不能为空")
    private String productInfo;

    /**
     * 订单优惠信息
     */
    @ApiModelProperty(value = "优惠信息")
    private DiscountVo discountVo;
}
