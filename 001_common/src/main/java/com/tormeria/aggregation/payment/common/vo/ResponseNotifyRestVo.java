/*
 * Payment result sent on to a business service. It holds status and error codes, the order's
 * channel, merchant and platform numbers, the amount, merchant details and pay time, the channel's
 * raw notification and a signature.
 */
package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 支付结果通知业务服务的内容
 */
@Data
@ApiModel("支付结果通知")
public class ResponseNotifyRestVo {

    /**
     * returnCode carries the return status, while resultCode carries the business result; errCode
     * and errCodeDes describe a failure.
     */
    @ApiModelProperty("返回状态码")
    private String returnCode;

    @ApiModelProperty("返回信息")
    private String returnMsg;

    @ApiModelProperty("业务结果")
    private String resultCode;

    @ApiModelProperty("错误代码")
    private String errCode;

    @ApiModelProperty("错误代码描述")
    private String errCodeDes;

    @ApiModelProperty("渠道交易号")
    private String tradeNo;

    @ApiModelProperty("支付渠道")
    private String payChannel;

    @ApiModelProperty("业务编码")
    private String serviceCode;

    @ApiModelProperty("商户订单号")
    private String outTradeNo;

    @ApiModelProperty("平台交易号")
    private String dealTradeNo;

    @ApiModelProperty("交易金额")
    private BigDecimal totalAmount;

    @ApiModelProperty("附加数据")
    private String attach;

    /**
     * The field is spelled remake and holds system extension data, kept separate from the caller's
     * attach.
     */
    @ApiModelProperty("系统扩展数据")
    private String remake;

    @ApiModelProperty("商户编码")
    private String mchCode;

    @ApiModelProperty("渠道商户号")
    private String mchId;

    @ApiModelProperty("商户名称")
    private String mchName;

    @ApiModelProperty("支付时间")
    private Date payTime;

    /**
     * Keeps the channel's notification text as received, next to the parsed fields.
     */
    @ApiModelProperty("渠道通知原文")
    private String notifyResultStr;

    @ApiModelProperty("应用ID")
    private String applyId;

    @ApiModelProperty("签名")
    private String sign;
}
