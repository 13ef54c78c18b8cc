/*
 * Carries a whole WeChat Pay batch transfer-to-balance request: merchant and channel codes, batch
 * identity and totals, plus the payee details; bean validation checks the field constraints and
 * Lombok @Data generates the accessors.
 */
package com.tormeria.aggregation.payment.common.vo.transfer.batch;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * 微信-商家转账到零钱
 */
@Data
public class PayBatchesTransferReq {
    
    @ApiModelProperty("商户code")
    @NotBlank(message = "应用ID不能为空")
    private String mchCode;
    
    @ApiModelProperty("支付渠道code")
    @NotNull(message = "支付渠道不能为空")
    private String chanCode;
    
    @ApiModelProperty("【商家批次单号】 商户系统内部的商家批次单号，要求此参数只能由数字、大小写字母组成，在商户系统内部唯一")
    @NotNull(message = "商家批次单号不能为空")
    private String outBatchNo;
    @ApiModelProperty("【批次名称】 该笔批量转账的名称")
    @NotNull(message = "批次名称不能为空")
    private String batchName;
    
    @ApiModelProperty("【批次备注】 转账说明，UTF8编码，最多允许32个字符")
    @NotNull(message = "批次备注不能为空")
    private String batchRemark;
    
    /**
     * Sum of the detail amounts in fen: details of 100 and 250 give 350; nothing in this class
     * computes or checks that match.
     */
    @ApiModelProperty(value = "【转账总金额】 转账金额单位为“分”。转账总金额必须与批次内所有明细转账金额之和保持一致，否则无法发起转账操作")
    @NotNull(message = "转账总金额不能为空")
    private Integer totalAmount;
    @ApiModelProperty(value = "【转账总笔数】 一个转账批次单最多发起一千笔转账。转账总笔数必须与批次内所有明细之和保持一致，否则无法发起转账操作")
    @NotNull(message = "转账总笔数不能为空")
    private Integer totalNum;
    
    @ApiModelProperty(value = "【转账场景ID】 该批次转账使用的转账场景，如不填写则使用商家的默认场景，如无默认场景可为空，可前往“商家转账到零钱-前往功能”中申请。\n" +
            "如：1001-现金营销")
    private String transferSceneId;
    
    /**
     * Only the list reference must be non-null; an empty list passes this check.
     */
    @ApiModelProperty(value = "【转账明细列表】 发起批量转账的明细列表，最多一千笔")
    @NotNull(message = "转账明细列表不能为空")
    private List<PayBatchesTransferDetail> transferDetailList;
    
}
