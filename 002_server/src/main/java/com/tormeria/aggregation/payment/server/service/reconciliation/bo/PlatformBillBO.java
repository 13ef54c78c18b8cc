package com.tormeria.aggregation.payment.server.service.reconciliation.bo;

import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.model.PlatformBill;
import com.tormeria.aggregation.payment.server.enums.ContrastEnum;
import com.tormeria.aggregation.payment.server.enums.OrderStatusEnum;
import com.tormeria.aggregation.payment.server.service.reconciliation.ReconciliationConstants;
import com.tormeria.aggregation.payment.server.service.reconciliation.ReconciliationRule;

import org.springframework.beans.BeanUtils;

/**
 * 平台账单：由支付订单（pay_bill）生成，与渠道账单逐笔比对
 */
public class PlatformBillBO {

    /**
     * 渠道退款没有退款单号时按 "0" 比对（见 AReconciliationBill、ReconciliationRule）
     */
    private static final String NO_REFUND_NO = "0";

    private PlatformBill platformBill;

    public PlatformBillBO() {
    }

    public PlatformBillBO(PlatformBill platformBill) {
        this.platformBill = platformBill;
    }

    /**
     * Builds the platform bill row of one pay bill for the contrast date: the pay bill's fields are
     * copied, its id goes to billId, PAID becomes trade state SUCCESS and HAVE_A_REFUND becomes
     * REFUND, and the row starts active (status 1) and not yet contrasted.
     */
    public void init(PayBill payBill, String contrastDate) {
        platformBill = new PlatformBill();
        BeanUtils.copyProperties(payBill, platformBill);
        platformBill.setId(null);
        platformBill.setBillId(payBill.getId());
        platformBill.setStatus(1);
        platformBill.setContrastDate(contrastDate);
        platformBill.setContrastState(ContrastEnum.UN_CONTRAST.getValue());
        if (OrderStatusEnum.PAID.getValue().equals(payBill.getStatus())) {
            platformBill.setTradeState(ReconciliationConstants.PAYMENT);
        } else if (OrderStatusEnum.HAVE_A_REFUND.getValue().equals(payBill.getStatus())) {
            platformBill.setTradeState(ReconciliationConstants.REFUND);
        }
    }

    public PlatformBill getPlatformBill() {
        return platformBill;
    }

    /**
     * 渠道交易号（pay_bill.trade_no，支付回调写入的微信/支付宝交易号），对应渠道账单的 transactionId
     */
    public String getTradeNo() {
        return platformBill.getTradeNo();
    }

    /**
     * 渠道退款单号，对应渠道账单的 refundId；没有时为 "0"
     */
    public String getRefundNo() {
        return platformBill.getRefundNo() == null ? NO_REFUND_NO : platformBill.getRefundNo();
    }

    /**
     * The platform side of the comparison with a channel bill: trade number, refund number, refund
     * amount, trade type and apply code (mch_code); the order, paid and settled amounts are all
     * the deal amount, which is the amount sent to the channel.
     */
    public ReconciliationRule getReconciliationRule() {
        ReconciliationRule rule = new ReconciliationRule();
        rule.setTransactionId(getTradeNo());
        rule.setTotalFee(platformBill.getDealAmount());
        rule.setRefundId(getRefundNo());
        rule.setRefundFee(platformBill.getRefundAmount());
        rule.setPayType(platformBill.getTradeType());
        rule.setApplyCode(platformBill.getMchCode());
        rule.setPayAmount(platformBill.getDealAmount());
        rule.setShouldAmount(platformBill.getDealAmount());
        rule.setTradeState(platformBill.getTradeState());
        return rule;
    }
}
