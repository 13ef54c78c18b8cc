/*
 * Carries the cashier request: payment type, merchant and business codes, order number, amounts
 * and product info. Bean Validation constraints check the fields, and Lombok @Data generates the
 * accessors.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * @description 收银台入参Vo
 **/
@Data
@ApiModel(value = "收银台入参")
public class CashRegisterVo {

    @ApiModelProperty("支付类型")
    @NotNull(message = "支付类型不能为空")
    private String payType;
    @ApiModelProperty("商户编码")
    @NotBlank(message = "商户编码不能为空")
    private String mchCode;
    @ApiModelProperty("业务编码")
    @NotBlank(message = "业务编码不能为空")
    private String serviceCode;
    /**
     * Has no constraint, so requests without a user sign pass validation.
     */
    @ApiModelProperty("用户标识：微信支付中的openId")
    private String userSign;
    @ApiModelProperty("商户订单号")
    @NotBlank(message = "商户订单号不能为空")
    private String outTradeNo;
    /**
     * Only null is rejected here. Zero, negative amounts, or an actual amount above the total are
     * not checked.
     */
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
