/*
 * Holds the result of querying one batch transfer from WeChat Pay: the batch identifiers, status,
 * amounts in fen, counts, RFC 3339 timestamps as strings, and an optional list of per-item detail
 * objects. The Swagger annotations only describe the fields for API docs and do not validate
 * anything.
 */
package com.tormeria.aggregation.payment.common.vo.transfer.batch;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, the nested
 * list included.
 */
@Data
public class BatchesTransferDetailResp {

    @ApiModelProperty(value = "【商户号】 微信支付分配的商户号")
    private String mchid;

    @ApiModelProperty(value = "【商家批次单号】 商户系统内部的商家批次单号，在商户系统内部唯一")
    private String outBatchNo;

    @ApiModelProperty(value = "【微信批次单号】 微信批次单号，微信商家转账系统返回的唯一标识")
    private String batchId;

    @ApiModelProperty(value = "【商户appid】 申请商户号的appid或商户号绑定的appid（企业号corpid即为此appid）")
    private String appid;

    /**
     * Kept as a raw String, so a status value outside the five listed passes through unchanged.
     */
    @ApiModelProperty(value = "【批次状态】 WAIT_PAY: 待付款确认。需要付款出资商户在商家助手小程序或服务商助手小程序进行付款确认\n" +
            "ACCEPTED:已受理。批次已受理成功，若发起批量转账的30分钟后，转账批次单仍处于该状态，可能原因是商户账户余额不足等。商户可查询账户资金流水，若该笔转账批次单的扣款已经发生，则表示批次已经进入转账中，请再次查单确认\n" +
            "PROCESSING:转账中。已开始处理批次内的转账明细单\n" +
            "FINISHED:已完成。批次内的所有转账明细单都已处理完成\n" +
            "CLOSED:已关闭。可查询具体的批次关闭原因确认")
    private String batchStatus;

    @ApiModelProperty(value = "【批次类型】 API:API方式发起\n" +
            "WEB:页面方式发起")
    private String batchType;

    @ApiModelProperty(value = "【批次名称】 该笔批量转账的名称")
    private String batchName;

    @ApiModelProperty(value = "【批次备注】 转账说明，UTF8编码，最多允许32个字符")
    private String batchRemark;

    @ApiModelProperty(value = "【批次关闭原因】 如果批次单状态为“CLOSED”（已关闭），则有关闭原因\n" +
            "可选取值：\n" +
            "OVERDUE_CLOSE: 系统超时关闭，可能原因账户余额不足或其他错误\n" +
            "TRANSFER_SCENE_INVALID: 付款确认时，转账场景已不可用，系统做关单处理")
    private String closeReason;

    /**
     * Amounts are whole fen in a nullable Integer, so 12.34 yuan arrives as 1234 and an absent
     * value stays null rather than 0.
     */
    @ApiModelProperty(value = "【转账总金额】 转账金额单位为“分”")
    private Integer totalAmount;

    @ApiModelProperty(value = "【转账总笔数】 一个转账批次单最多发起三千笔转账")
    private Integer totalNum;

    @ApiModelProperty(value = "【批次创建时间】 批次受理成功时返回，按照使用rfc3339所定义的格式，格式为YYYY-MM-DDThh:mm:ss+TIMEZONE")
    private String createTime;

    @ApiModelProperty(value = "【批次更新时间】 批次最近一次状态变更的时间，按照使用rfc3339所定义的格式，格式为YYYY-MM-DDThh:mm:ss+TIMEZONE")
    private String updateTime;

    /**
     * While the batch is PROCESSING these counts can still move, so success plus fail need not
     * match the totals until FINISHED.
     */
    @ApiModelProperty(value = "【转账成功金额】 转账成功的金额，单位为“分”。当批次状态为“PROCESSING”（转账中）时，转账成功金额随时可能变化")
    private Integer successAmount;

    @ApiModelProperty(value = "【转账成功笔数】 转账成功的笔数。当批次状态为“PROCESSING”（转账中）时，转账成功笔数随时可能变化")
    private Integer successNum;

    @ApiModelProperty(value = "【转账失败金额】 转账失败的金额，单位为“分”")
    private Integer failAmount;

    @ApiModelProperty(value = "【转账失败笔数】 转账失败的笔数")
    private Integer failNum;

    @ApiModelProperty(value = "【转账场景ID】 指定的转账场景ID")
    private String transferSceneId;

    /**
     * Filled only for FINISHED batches with details found, so in other states it can be null.
     */
    @ApiModelProperty(value = "【转账明细单列表】 当批次状态为“FINISHED”（已完成），且成功查询到转账明细单时返回。包括微信明细单号、明细状态信息")
    private List<BatchesTransferListDetailResp> transferDetailList;

}
