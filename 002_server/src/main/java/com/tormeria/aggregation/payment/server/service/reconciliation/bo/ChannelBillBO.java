/*
 * Holds a channel bill row for reconciliation: it is filled from ChannelBill by property name,
 * paired with a platform bill, and compared through ReconciliationRule, with the outcome left in
 * errorBillBO.
 */
package com.tormeria.aggregation.payment.server.service.reconciliation.bo;

import com.tormeria.aggregation.payment.common.model.ChannelBill;
import com.tormeria.aggregation.payment.server.service.reconciliation.ReconciliationRule;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.beans.BeanUtils;

/**
 * 渠道账单：字段与 ChannelBill 相同（BeanUtils 按名称互拷），另带对账时的平台账单与差错结果
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChannelBillBO {

    private Integer status;
    private String tradeTime;
    private String transactionId;
    private BigDecimal totalFee;
    private String refundId;
    private BigDecimal refundFee;
    private BigDecimal poundage;
    private String attach;
    private String deviceInfo;
    private String tradeState;
    private String appId;
    private String refundState;
    private String refundTime;
    private String payType;
    private String mchId;
    private String contrastDate;
    private String contrastState;
    private String mchOrderId;
    private String applyCode;
    private String payChannel;
    private BigDecimal payAmount;
    private BigDecimal shouldAmount;
    private String serviceCode;

    /**
     * 对账时匹配到的平台账单，没有时为 null
     */
    private PlatformBillBO platformBillBO;

    /**
     * reconciliationWithBill 的结果，匹配时为 null
     */
    private ErrorBillBO errorBillBO;

    /**
     * BeanUtils matches properties by name, so renaming a field here silently stops it being
     * filled.
     */
    public ChannelBillBO(ChannelBill channelBill) {
        BeanUtils.copyProperties(channelBill, this);
    }

    /**
     * The channel side of the comparison with a platform bill.
     */
    public ReconciliationRule getReconciliationRule() {
        // Only these nine fields are compared; differences in status, times, poundage, attach and
        // the other fields never produce an error bill.
        ReconciliationRule rule = new ReconciliationRule();
        rule.setTransactionId(transactionId);
        rule.setTotalFee(totalFee);
        rule.setRefundId(refundId);
        rule.setRefundFee(refundFee);
        rule.setPayType(payType);
        rule.setApplyCode(applyCode);
        rule.setPayAmount(payAmount);
        rule.setShouldAmount(shouldAmount);
        rule.setTradeState(tradeState);
        return rule;
    }

    /**
     * 与平台账单比对：平台账单存在且对账规则一致时无差错（errorBillBO 为 null）；平台账单不存在，
     * 或金额、交易类型、应用不一致时，生成对应差错类型的差错账单。
     */
    public void reconciliationWithBill(String batchNumber, String billDate) {
        if (platformBillBO == null) {
            errorBillBO = new ErrorBillBO(batchNumber, billDate, ErrorBillBO.PLATFORM_BILL_MISSING, this);
        } else if (platformBillBO.getReconciliationRule().equals(getReconciliationRule())) {
            // Cleared explicitly so that re-running after a successful match drops an error from
            // an earlier run.
            errorBillBO = null;
        } else {
            errorBillBO = new ErrorBillBO(batchNumber, billDate, ErrorBillBO.BILL_NOT_MATCH, this);
        }
    }
}
