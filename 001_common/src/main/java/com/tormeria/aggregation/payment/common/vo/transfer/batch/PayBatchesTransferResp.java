/*
 * Response returned after a transfer batch is submitted, pairing the merchant's own batch number
 * with the batch number assigned by WeChat.
 */
package com.tormeria.aggregation.payment.common.vo.transfer.batch;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * @Description: 提交批次返回对象
 */
@Data
public class PayBatchesTransferResp {

    @ApiModelProperty("【商家批次单号】 商户系统内部的商家批次单号，在商户系统内部唯一")
    private String outBatchId;

    @ApiModelProperty("【微信批次单号】 微信批次单号，微信商家转账系统返回的唯一标识")
    private String batchId;

    /**
     * Kept as a String, so the timestamp is passed on as received and never parsed here.
     */
    @ApiModelProperty("【批次创建时间】 批次受理成功时返回，按照使用rfc3339所定义的格式，格式为YYYY-MM-DDThh:mm:ss+TIMEZONE")
    private String createTime;
}
