package com.tormeria.aggregation.payment.common.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * description: 查询交易订单出参
 * @ClassName ResponseQueryOrderVo
 */
@ApiModel("查询交易订单出参")
@Data
public class ResponseQueryOrderVo {



    /**
     * 商户订单号
     */
    @ApiModelProperty(value = "商户订单号")
    private String outTradeNo;

    /**
     * 平台交易号
     */
    @ApiModelProperty(value = "平台交易号")
    private String dealTradeNo;

    /**
     * 系统流水号
     */
    @ApiModelProperty(value = "系统流水号")
    private String tradeNo;

    /**
     * 订单金额
     */
    @ApiModelProperty(value = "订单金额")
    private BigDecimal orderAmount;


    /**
     * 交易金额
     */
    @ApiModelProperty(value = "交易金额")
    private BigDecimal dealAmount;

    /**
     * 支付时间
     */
    @ApiModelProperty(value = "支付时间")
    private Date payTime;



    /**
     * 商户编码
     */
    @ApiModelProperty(value = "商户编码")
    private String mchCode;

    /**
     * 业务编码
     */
    @ApiModelProperty(value = "业务编码")
    private String serviceCode;

    /**
     * 返回码
     */
    @ApiModelProperty(value = "返回码")
    private String returnCode;

    /**
     * 返回信息
     */
    @ApiModelProperty(value = "返回信息")
    private String returnMsg;

    /**
     * 业务返回码
     */
    @ApiModelProperty(value = "业务返回码")
    private String resultCode;

    /**
     * 业务返回信息
     */
    @ApiModelProperty(value = "业务返回信息")
    private String resultMsg;

    /**
     * 用户标识
     */
    @ApiModelProperty(value = "用户标识")
    private String openid;

    /**
     * 交易状态
     */
    @ApiModelProperty(value = "交易状态")
    private String tradeState;




    /**
     * 交易类型
     */
    @ApiModelProperty(value = "交易类型")
    private String tradeType;


}
