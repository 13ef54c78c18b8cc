/*
 * Holds one reconciliation error record that sets the platform's view of a payment beside the
 * payment channel's view, along with batch, state and handling data. Lombok's @Data generates the
 * getters, setters, equals, hashCode and toString, and the Swagger annotations label each field
 * for the API docs.
 */
package com.tormeria.aggregation.payment.common.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

@ApiModel(value = "差错账单")
@Data
public class ErrorBill extends BaseEntity {

    @ApiModelProperty(value = "对账日期")
    private String contrastDate;

    @ApiModelProperty(value="对账批次")
    private String batchNumber;

    @ApiModelProperty(value="差错编号")
    private String errorNumber;

    @ApiModelProperty(value="对账渠道")
    private String channel;

    /**
     * Primitive int, so an unset error state reads as 0 rather than null; the same holds for
     * processingState and showType.
     */
    @ApiModelProperty(value="差错状态")
    private int errorState;

    @ApiModelProperty(value="差错类型")
    private String errorType;

    @ApiModelProperty(value="处理状态")
    private int processingState;

    /******************************平台********************************/

    @ApiModelProperty(value = "平台商户订单号")
    private String platformMchOrderNo ;

    @ApiModelProperty(value = "平台交易订单号")
    private String platformTradeNo;

    @ApiModelProperty(value="平台交易时间")
    private Date platformTradeTime;

    @ApiModelProperty(value = "平台支付时间")
    private Date platformPayTime;

    @ApiModelProperty(value="平台交易状态")
    private String platformTradeState;

    /**
     * Amounts are BigDecimal, so compare platform and channel values with compareTo, because
     * equals also checks scale and would treat 10.0 and 10.00 as different.
     */
    @ApiModelProperty(value="平台订单金额")
    private BigDecimal platformOrderAmount;

    @ApiModelProperty(value="平台支付金额")
    private BigDecimal platformPayAmount;

    @ApiModelProperty(value="平台应结金额")
    private BigDecimal platformShouldAmount;

    /****************************渠道*******************************/
    @ApiModelProperty(value = "支付渠道")
    private String payChannel;

    @ApiModelProperty(value="渠道订单号")
    private String channelOrderNo ;

    @ApiModelProperty(value="渠道支付流水号")
    private String channelTradeNo;

    /**
     * Channel times are kept as String, unlike the Date platform times, so matching them against
     * platform times needs parsing first.
     */
    @ApiModelProperty(value="平台交易时间")
    private String channelTradeTime;

    @ApiModelProperty(value = "平台支付时间")
    private String channelPayTime;

    @ApiModelProperty(value="平台交易状态")
    private String channelTradeState;

    @ApiModelProperty(value="平台订单金额")
    private BigDecimal channelOrderAmount;

    @ApiModelProperty(value="平台支付金额")
    private BigDecimal channelPayAmount;

    @ApiModelProperty(value="平台应结金额")
    private BigDecimal channelShouldAmount;

    @ApiModelProperty(value="渠道手续费")
    private BigDecimal channelPoundage;

    /****************************其他字段************************/

    @ApiModelProperty(value="应用Code")
    private String applyCode;

    @ApiModelProperty(value="展示操作")
    private int showType;

    /**
     * Wrapper Long, so a record with no linked bill can hold null here.
     */
    @ApiModelProperty(value="账单id")
    private Long billId;

    @ApiModelProperty(value="备注")
    private String remake;

}
