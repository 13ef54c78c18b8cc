/*
 * Request body for querying one batch transfer's details, checked through Bean Validation
 * annotations, with Lombok @Data generating its accessors, equals, hashCode and toString.
 */
package com.tormeria.aggregation.payment.common.vo.transfer.batch;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * 批量转账-批次详情
 **/
@Data
public class BatchesTransferDetailReq {

    /**
     * Rejected when null, empty or whitespace-only.
     */
    @ApiModelProperty("商户code")
    @NotBlank(message = "应用ID不能为空")
    private String mchCode;

    /**
     * Only null is rejected here, so an empty string still passes validation.
     */
    @ApiModelProperty("支付渠道code")
    @NotNull(message = "支付渠道不能为空")
    private String chanCode;

    /**
     * Carries no constraint, so it may be null.
     */
    @ApiModelProperty("【商家批次单号】 商户系统内部的商家批次单号，在商户系统内部唯一")
    private String outBatchNo;

    @ApiModelProperty(
            "【是否查询转账明细单】 true-是；false-否，默认否。商户可选择是否查询指定状态的转账明细单，当转账批次单状态为“FINISHED”（已完成）时，才会返回满足条件的转账明细单")
    private Boolean needQueryDetail;

    /**
     * A boxed type, so an omitted value stays null rather than zero.
     */
    @ApiModelProperty("【请求资源起始位置】 该次请求资源（转账明细单）的起始位置，从0开始，默认值为0")
    private Integer offset;

    @ApiModelProperty(
            "【最大资源条数】 该次请求可返回的最大资源（转账明细单）条数，最小20条，最大100条，不传则默认20条。不足20条按实际条数返回")
    private Integer limit;

    @ApiModelProperty(
            "【明细状态】 WAIT_PAY: 待确认。待商户确认, 符合免密条件时, 系统会自动扭转为转账中\nALL:全部。需要同时查询转账成功和转账失败的明细单\nSUCCESS:转账成功\nFAIL:转账失败。需要确认失败原因后，再决定是否重新发起对该笔明细单的转账（并非整个转账批次单）")
    private String detailStatus;
}
