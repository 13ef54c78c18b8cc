/*
 * Holds one detail line returned for a WeChat Pay batch transfer, pairing the WeChat and merchant
 * detail numbers with a status; Lombok @Data generates the accessors.
 */
package com.tormeria.aggregation.payment.common.vo.transfer.batch;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 微信支付-商家转账到零钱-批量转账到零钱返回明细
 */
@Data
public class BatchesTransferListDetailResp {
    
    @ApiModelProperty(value = "【微信明细单号】 微信支付系统内部区分转账批次单下不同转账明细单的唯一标识")
    private String detailId;
    
    @ApiModelProperty(value = "【商家明细单号】 商户系统内部区分转账批次单下不同转账明细单的唯一标识")
    private String outDetailNo;
    
    /**
     * Kept as a plain String, so any status text is passed through without being checked against
     * the listed values.
     */
    @ApiModelProperty(value = "【明细状态】 INIT: 初始态。 系统转账校验中\n" +
            "WAIT_PAY: 待确认。待商户确认, 符合免密条件时, 系统会自动扭转为转账中\n" +
            "PROCESSING:转账中。正在处理中，转账结果尚未明确\n" +
            "SUCCESS:转账成功\n" +
            "FAIL:转账失败。需要确认失败原因后，再决定是否重新发起对该笔明细单的转账（并非整个转账批次单）")
    private String detailStatus;
    
}
