/*
 * Paged bill search by merchant, by one order number that can match several number fields, and by
 * channel, pay method, status and a time window.
 */
package com.tormeria.aggregation.payment.common.vo.paybillvo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 账单条件查询
 */
@Data
@ApiModel("账单条件查询")
public class PayBillQueryVO {

    @ApiModelProperty("页码")
    private Integer pageNum;

    @ApiModelProperty("每页条数")
    private Integer pageSize;

    @ApiModelProperty("商户编码")
    private String mchCode;

    @ApiModelProperty("订单号：商户订单号/平台交易号/系统流水号/退款单号")
    private String outTradeNo;

    @ApiModelProperty("支付渠道，ALL为全部")
    private String payChannel;

    @ApiModelProperty("支付方式，ALL为全部")
    private String payType;

    /**
     * 0 applies no status filter.
     */
    @ApiModelProperty("订单状态：0全部，8支付成功，9退款")
    private Integer payStatus;

    /**
     * timeType picks which timestamp startTime and endTime bound; for example, 4 with a one-day
     * range finds bills refunded that day.
     */
    @ApiModelProperty("时间类型：1支付时间，2创建时间，3更新时间，4退款时间")
    private Integer timeType;

    @ApiModelProperty("开始时间 yyyy-MM-dd HH:mm:ss")
    private String startTime;

    @ApiModelProperty("结束时间 yyyy-MM-dd HH:mm:ss")
    private String endTime;
}
