package com.tormeria.aggregation.payment.server.service.reconciliation.bo;

import com.tormeria.aggregation.payment.common.model.Reconciliation;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.beans.BeanUtils;

/**
 * Lombok generates accessors, a builder and both no-arg and all-args constructors; the explicit
 * Reconciliation constructor sits beside them, so the builder and the all-args constructor must
 * list fields in declaration order.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ReconciliationBO {

    // 对账日期
    private String contrastDate;


    // 对账文件批次号
    private String batchNumber;


    // 支付渠道， 微信: JS001 支付宝：ZFB_JS001 ，银联：YIN_JS001
    private String channel;

    /**对账结果
     *    SUCCESSED--对账成功
     *     START-- 正在处理中    对账文件下载成功
     *     CHECK_EXCEPTIONNAL-- 校对结果异常
     *     CHECK_RESULT_SUCCESS-- 校对结果成功
     *     FILE_EXCEPTION--对账文件下载错误
     *     EXCEPTION-- 对账文件下载时发生异常
     *     FILEEXIST-- 对账文件已经存在
     *     CHECK_FOR_ERROR-- 校对结果为有差错数据
     *     ABNORMAL_ADDRESS-- 执行存储过程的地址为空
     *         SEND_ERROR_SUCCESS-- 发送预警通知  成功
     *         SEND_ERROR_FIELS-- 发送预警通知  失败
     * */
    private String results;


    // 对账成功总金额及总笔数
    private BigDecimal contrastAmount;
    /**
     * Counts are primitive int, so a missing value reads as 0, while the BigDecimal amounts stay
     * null when unset.
     */
    private int contrastCount;

    // 对帐出错总金额及总笔数、未处理差错笔数
    private BigDecimal errorAmount;
    private int errorCount;
    private int untreatedErrorCount ;

    //交易差错笔数及金额
    private BigDecimal tradeAmountPoor;
    private int tradeCountPoor;
    private BigDecimal payAmountPoor;
    private int payCountPoor;
    private BigDecimal refundAmountPoor;
    private int refundCountPoor;

    // 渠道交易记录  交易金额  交易笔数  总支付笔数  退款笔数
    private BigDecimal channelTradeAmount;
    private int channelTradeCount;
    private BigDecimal channelPayAmount;
    private int channelPayCount;
    private BigDecimal channelRefundAmount;
    private int channelRefundCount;


    // 渠道手续费
    private BigDecimal channelPoundage;


    // 平台交易记录  交易金额  交易笔数  总支付笔数  退款笔数
    private BigDecimal platformTradeAmount;
    private int platformTradeCount;
    private BigDecimal platformPayAmount;
    private int platformPayCount;
    private BigDecimal platformRefundAmount;
    private int platformRefundCount;

    // 申请单号
    private String applyCode;

    /**
     * Copies same-named, type-compatible properties from the entity through Spring BeanUtils;
     * fields absent from Reconciliation keep their defaults, 0 for counts and null for amounts.
     */
    public ReconciliationBO(Reconciliation reconciliation){
        BeanUtils.copyProperties(reconciliation,this);
    }

}
