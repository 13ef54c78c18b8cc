/*
 * Turns one channel bill that failed reconciliation into an ErrorBill row for a batch and bill
 * date, tagged with one of the two error-type texts. The constructor does all the work. It copies
 * the channel side from the ChannelBillBO. Only when a PlatformBillBO is attached to that bill
 * does it also copy the platform side. It chooses between the pay and refund columns by the
 * channel trade state, and getErrorBill hands out the row it built.
 */
package com.tormeria.aggregation.payment.server.service.reconciliation.bo;

import com.tormeria.aggregation.payment.common.model.ErrorBill;
import com.tormeria.aggregation.payment.common.model.PlatformBill;
import com.tormeria.aggregation.payment.server.service.reconciliation.ReconciliationConstants;
import com.tormeria.aggregation.payment.server.utils.UniqueKeyGenerator;

/**
 * 对账差错：一笔渠道账单在平台侧找不到，或与平台账单不一致
 */
public class ErrorBillBO {

    /**
     * 差错类型：渠道有账单，平台无对应账单
     */
    public static final String PLATFORM_BILL_MISSING = "平台无对应账单";
    /**
     * 差错类型：渠道与平台账单的金额（或交易类型、应用）不一致
     */
    public static final String BILL_NOT_MATCH = "账单金额不一致";

    /**
     * Built once in the constructor and never replaced; getErrorBill returns this same instance,
     * so changes a caller makes to it show in later calls.
     */
    private final ErrorBill errorBill;

    /**
     * Builds the error_bill row: a new error number, pending (processingState 0), the channel
     * side from the channel bill and, when there is one, the platform side from its platform bill.
     * For refunds the pay-amount columns carry the refund amounts of each side.
     */
    public ErrorBillBO(String batchNumber, String billDate, String errorType, ChannelBillBO channelBillBO) {
        // The refund choice follows the channel side only. When the channel state is REFUND,
        // channelPayAmount and platformPayAmount take refund amounts and platformTradeTime takes
        // the refund time, whatever the platform bill's own trade state is.
        boolean refund = ReconciliationConstants.REFUND.equals(channelBillBO.getTradeState());
        errorBill = new ErrorBill();
        errorBill.setStatus(1);
        errorBill.setContrastDate(billDate);
        errorBill.setBatchNumber(batchNumber);
        // A new error number is generated on each construction, so building two errors for the
        // same channel bill gives two different numbers.
        errorBill.setErrorNumber(UniqueKeyGenerator.generateViewId());
        errorBill.setChannel(channelBillBO.getPayChannel());
        errorBill.setErrorType(errorType);
        errorBill.setApplyCode(channelBillBO.getApplyCode());

        errorBill.setPayChannel(channelBillBO.getPayChannel());
        errorBill.setChannelOrderNo(channelBillBO.getMchOrderId());
        errorBill.setChannelTradeNo(channelBillBO.getTransactionId());
        errorBill.setChannelTradeTime(channelBillBO.getTradeTime());
        // The channel trade time and the channel pay time both come from tradeTime.
        errorBill.setChannelPayTime(channelBillBO.getTradeTime());
        errorBill.setChannelTradeState(channelBillBO.getTradeState());
        errorBill.setChannelOrderAmount(channelBillBO.getTotalFee());
        errorBill.setChannelPayAmount(refund ? channelBillBO.getRefundFee() : channelBillBO.getPayAmount());
        errorBill.setChannelShouldAmount(channelBillBO.getShouldAmount());
        errorBill.setChannelPoundage(channelBillBO.getPoundage());

        PlatformBillBO platformBillBO = channelBillBO.getPlatformBillBO();
        // Without an attached platform bill, billId and every platform column stay unset, and the
        // row carries the channel side only.
        if (platformBillBO != null) {
            PlatformBill platformBill = platformBillBO.getPlatformBill();
            errorBill.setBillId(platformBill.getBillId());
            errorBill.setPlatformMchOrderNo(platformBill.getDealTradeNo());
            errorBill.setPlatformTradeNo(platformBill.getTradeNo());
            errorBill.setPlatformTradeTime(refund ? platformBill.getRefundTime() : platformBill.getPayTime());
            // Pay time is always the platform pay time, even for refunds, while the trade time
            // above switches to the refund time.
            errorBill.setPlatformPayTime(platformBill.getPayTime());
            errorBill.setPlatformTradeState(platformBill.getTradeState());
            errorBill.setPlatformOrderAmount(platformBill.getOrderAmount());
            errorBill.setPlatformPayAmount(refund ? platformBill.getRefundAmount() : platformBill.getDealAmount());
            // The should amount is the deal amount in both the pay and the refund case, unlike
            // platformPayAmount.
            errorBill.setPlatformShouldAmount(platformBill.getDealAmount());
        }
    }

    public ErrorBill getErrorBill() {
        return errorBill;
    }
}
