/*
 * Request body for creating a merchant-scanned payment order; Bean Validation checks required
 * fields and Lombok generates accessors, equals, hashCode and toString.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.math.BigDecimal;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * <p>商家被扫 </p>
 */
@ApiModel("商家被扫支付订单创建vo")
@Data
public class RequestQrCodeCreateOrderVo {

    @ApiModelProperty("支付渠道")
    @NotNull(message = "支付渠道不能为空")
    private String payChannel;
    @ApiModelProperty("支付类型")
    @NotNull(message = "支付类型不能为空")
    private String payType;
    @ApiModelProperty("商户编码")
    @NotBlank(message = "商户编码不能为空")
    private String mchCode;
    @ApiModelProperty("业务编码")
    @NotBlank(message = "业务编码不能为空")
    private String serviceCode;
    @ApiModelProperty("商户订单号")
    @NotBlank(message = "商户订单号不能为空")
    private String outTradeNo;
    @ApiModelProperty("商户订单总金额")
    @NotNull(message = "商户订单总金额不能为空")
    private BigDecimal totalAmount;
    @ApiModelProperty("商户订单实际支付金额")
    @NotNull(message = "商户订单实际支付金额不能为空")
    private BigDecimal actuallyAmount;
    @ApiModelProperty("商品信息")
    @NotBlank(message = "商品信息不能为空")
    private String productInfo;
    @ApiModelProperty("优惠信息")
    private DiscountVo discountVo;


}
