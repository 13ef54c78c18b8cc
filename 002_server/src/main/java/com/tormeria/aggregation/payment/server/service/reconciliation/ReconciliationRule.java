/*
 * Holds the fields compared when one bill record is matched against another. equals picks a
 * payment or a refund comparison from the argument's trade state. Amounts are compared by absolute
 * value with compareTo, so sign and scale are ignored. hashCode hashes every field except
 * tradeState.
 */
package com.tormeria.aggregation.payment.server.service.reconciliation;

import java.math.BigDecimal;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReconciliationRule {
    private static final Logger log = LoggerFactory.getLogger(ReconciliationRule.class);
    private String transactionId;
    private BigDecimal totalFee;
    private String refundId;
    private BigDecimal refundFee;
    private String payType;
    private String applyCode;
    private BigDecimal payAmount;
    private BigDecimal shouldAmount;
    private String tradeState;

    public boolean equals(ReconciliationRule rr) {
        String tradeState1 = rr.getTradeState();
        boolean result;
        // Only the argument's tradeState is checked. Exactly "SUCCESS" selects the payment
        // comparison, and anything else, including null, is treated as a refund.
        if (ReconciliationConstants.PAYMENT.equals(tradeState1)) {
            // Both objects' fields are dereferenced, so the named ids and amounts must be non-null
            // on both sides. Example: totalFee -10.00 against 10 gives abs values 10.00 and 10,
            // and compareTo returns 0, so they match.
            result = transactionId.equals(rr.getTransactionId()) &&
                    totalFee.abs().compareTo(rr.getTotalFee().abs()) == 0 &&
                    payType.equals(rr.getPayType()) &&
                    applyCode.equals(rr.getApplyCode()) &&
                    payAmount.abs().compareTo(rr.getPayAmount().abs()) == 0 &&
                    shouldAmount.abs().compareTo(rr.getShouldAmount().abs()) == 0;
        } else {
            // When the argument has no refund id it is compared as "0". It then matches only if
            // this object's refundId is also "0".
            String refundIdC = rr.getRefundId();
            if (refundIdC == null) {
                refundIdC = "0";
            }
            log.info("refundC:{},refundId:{}", refundIdC, refundId);
            // The refund comparison ignores totalFee, payAmount and shouldAmount, and checks the
            // ids, refundFee, payType and applyCode.
            result = transactionId.equals(rr.getTransactionId()) &&
                    refundId.equals(refundIdC) &&
                    refundFee.abs().compareTo(rr.getRefundFee().abs()) == 0 &&
                    payType.equals(rr.getPayType()) &&
                    applyCode.equals(rr.getApplyCode());
        }
        log.info("getReconciliationRule result:{}", result);
        return result;
    }

    @Override
    public int hashCode() {
        // tradeState is left out of the hash.
        return Objects.hash(transactionId, totalFee, refundId, refundFee, payType, applyCode, payAmount, shouldAmount);
    }


    public String getTransactionId() {
        return this.transactionId;
    }

    public BigDecimal getTotalFee() {
        return this.totalFee;
    }

    public String getRefundId() {
        return this.refundId;
    }

    public BigDecimal getRefundFee() {
        return this.refundFee;
    }

    public String getPayType() {
        return this.payType;
    }

    public String getApplyCode() {
        return this.applyCode;
    }

    public BigDecimal getPayAmount() {
        return this.payAmount;
    }

    public BigDecimal getShouldAmount() {
        return this.shouldAmount;
    }

    public String getTradeState() {
        return this.tradeState;
    }

    public void setTransactionId(final String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTotalFee(final BigDecimal totalFee) {
        this.totalFee = totalFee;
    }

    public void setRefundId(final String refundId) {
        this.refundId = refundId;
    }

    public void setRefundFee(final BigDecimal refundFee) {
        this.refundFee = refundFee;
    }

    public void setPayType(final String payType) {
        this.payType = payType;
    }

    public void setApplyCode(final String applyCode) {
        this.applyCode = applyCode;
    }

    public void setPayAmount(final BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public void setShouldAmount(final BigDecimal shouldAmount) {
        this.shouldAmount = shouldAmount;
    }

    public void setTradeState(final String tradeState) {
        this.tradeState = tradeState;
    }

    @Override
    public String toString() {
        return "ReconciliationRule(transactionId=" + this.getTransactionId() + ", totalFee=" + this.getTotalFee() + ", refundId=" + this.getRefundId() + ", refundFee=" + this.getRefundFee() + ", payType=" + this.getPayType() + ", applyCode=" + this.getApplyCode() + ", payAmount=" + this.getPayAmount() + ", shouldAmount=" + this.getShouldAmount() + ", tradeState=" + this.getTradeState() + ")";
    }
}
