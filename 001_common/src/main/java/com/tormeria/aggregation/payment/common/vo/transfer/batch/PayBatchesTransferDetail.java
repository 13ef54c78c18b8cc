/*
 * Describes one payee line of a WeChat Pay batch transfer request; bean validation annotations
 * reject blank or null required fields, and Lombok @Data generates the accessors.
 */
package com.tormeria.aggregation.payment.common.vo.transfer.batch;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * 微信支付-商家转账到零钱-批量转账到零钱明细列表
 */
@Data
public class PayBatchesTransferDetail {

    @ApiModelProperty(value = "【商家明细单号】 商户系统内部区分转账批次单下不同转账明细单的唯一标识，要求此参数只能由数字、大小写字母组成")
    @NotBlank(message = "商家明细单号不能为空")
    private String outDetailNo;

    /**
     * Whole fen as an Integer: 150 means 1.50 yuan.
     */
    @ApiModelProperty(value = "【转账金额】 转账金额单位为“分”")
    @NotNull(message = "转账金额不能为空")
    private Integer transferAmount;

    @ApiModelProperty(value = "【转账备注】 单条转账备注（微信用户会收到该备注），UTF8编码，最多允许32个字符")
    @NotBlank(message = "转账备注不能为空")
    private String transferRemark;

    @ApiModelProperty(value = "【收款用户openid】 商户appid下，某用户的openid")
    @NotBlank(message = "收款用户openid不能为空")
    private String openid;

    /**
     * Optional and carries no constraint annotation, so the thresholds above (30 fen and 200000
     * fen) are not checked by bean validation on this class.
     */
    @ApiModelProperty(value = "【收款用户姓名】 收款方真实姓名。支持标准RSA算法和国密算法，公钥由微信侧提供\n" +
            "明细转账金额<0.3元时，不允许填写收款用户姓名\n" +
            "明细转账金额 >= 2,000元时，该笔明细必须填写收款用户姓名\n" +
            "同一批次转账明细中的姓名字段传入规则需保持一致，也即全部填写、或全部不填写\n" +
            "若商户传入收款用户姓名，微信支付会校验用户openID与姓名是否一致，并提供电子回单")
    private String userName;

}
