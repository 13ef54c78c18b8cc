/*
 * Holds one platform bill row with Lombok-generated accessors, equals, hashCode and toString,
 * while the Swagger annotations label each field in the API docs. Lombok's default equals and
 * hashCode here compare only the fields declared in this class, not those inherited from
 * BaseEntity.
 */
package com.tormeria.aggregation.payment.common.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * <p>
 * 平台账单信息
 * </p>
 *
 */
@Data
@ApiModel("平台账单")
public class  PlatformBill extends BaseEntity {

    @ApiModelProperty("账单id")
    private Long billId;

    @ApiModelProperty("平台交易号")
    private String dealTradeNo;

    @ApiModelProperty("系统流水号")
    private String tradeNo;

    /**
     * Amounts are BigDecimal for exact decimals; compare them with compareTo, since equals also
     * checks scale.
     */
    @ApiModelProperty("订单金额")
    private BigDecimal orderAmount;

    @ApiModelProperty("交易金额")
    private BigDecimal dealAmount;

    @ApiModelProperty("交易渠道")
    private String tradeChannel;

    @ApiModelProperty("交易类型")
    private String tradeType;

    @ApiModelProperty("退款金额")
    private BigDecimal refundAmount;

    @ApiModelProperty("支付时间")
    private Date payTime;

    @ApiModelProperty("退款时间")
    private Date refundTime;

    @ApiModelProperty("商品信息")
    private String goodsInfo;

    @ApiModelProperty("商户编码")
    private String mchCode;

    @ApiModelProperty("业务编码")
    private String serviceCode;

    @ApiModelProperty("退款请求号")
    private String outRefundNo;

    @ApiModelProperty("退款单号")
    private String refundNo;

    @ApiModelProperty("交易状态")
    private String tradeState;

    /**
     * Kept as a String, unlike payTime and refundTime, so its format is whatever the caller sets.
     */
    @ApiModelProperty("对账时间")
    private String contrastDate;

    @ApiModelProperty("对账状态")
    private String contrastState;


}
