/*
 * Holds one Alipay bill row as text fields and turns it into a ChannelBillBO for reconciliation.
 * getAliPayBillBO fills the fields by column position from a split row, and buildChannelBillBO
 * then reads the type, amounts and identifiers to fill the channel record. buildChannelBillBO
 * needs businessType, orderAmount, realAmount and serviceFee set, or it throws.
 */
package com.tormeria.aggregation.payment.server.service.reconciliation.bo;

import com.tormeria.aggregation.payment.server.enums.ContrastEnum;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * @Description 支付宝实体类
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class AliPayBillBO implements Serializable {
    private String tradeNo;
    private String outTradeNo;
    /**
     * Only the exact text 交易 maps as a payment in buildChannelBillBO. Any other value maps as a
     * refund, and null throws NullPointerException.
     */
    private String businessType;
    private String tradeName;
    private String createTime;
    private String finishTime;
    private String storeNumber;
    private String storeName;
    private String operator;
    private String terminalNumber;
    private String clientAccount;
    /**
     * orderAmount, realAmount and serviceFee are parsed with new BigDecimal, so empty or
     * non-numeric text throws NumberFormatException.
     */
    private String orderAmount;
    private String realAmount;
    private String redPaperAmount;
    private String jifenbaoAmount;
    private String zfbDiscountAmount;
    private String merchantOffersAmount;
    private String CouponWriteOffAmount;
    private String couponName;
    private String merchantRedAmount;
    private String cardAmount;
    private String refundNo;
    private String serviceFee;
    private String fenrun;
    private String remark;
    private ChannelBillBO channelBillBO;

    /**
     * Maps the row with status 1 and an uncontrasted state. For a refund, realAmount becomes
     * refundFee and finishTime becomes refundTime. For a payment, refundFee is zero and the refund
     * state and time are empty. poundage is serviceFee with its sign flipped, so "-0.60" gives
     * 0.60. totalFee and shouldAmount both come from orderAmount.
     */
    public ChannelBillBO buildChannelBillBO(String date, String applyCode, String serviceCode, String payType) {
        return ChannelBillBO.builder()
                .status(1).tradeTime(finishTime)
                .refundFee(businessType.equals("交易") ? BigDecimal.ZERO : new BigDecimal(realAmount))
                .refundState(businessType.equals("交易") ? "" : "SUCCESS")
                .tradeState(businessType.equals("交易") ? "SUCCESS" : "REFUND")
                .poundage(new BigDecimal(serviceFee).multiply(new BigDecimal(-1)))
                .refundTime(businessType.equals("交易") ? "" : finishTime)
                .payChannel(PayChanEnum.ALIPAY.getDisplay())
                .shouldAmount(new BigDecimal(orderAmount))
                .applyCode(applyCode)
                .serviceCode(serviceCode)
                .attach(remark)
                .contrastDate(date)
                .mchOrderId(outTradeNo)
                .transactionId(tradeNo)
                .totalFee(new BigDecimal(orderAmount))
                .payType(payType)
                .refundId(refundNo)
                .payAmount(new BigDecimal(realAmount))
                .contrastState(ContrastEnum.UN_CONTRAST.getValue())
                .build();
    }

    /**
     * Reads columns 0 to 24 and trims each one. A shorter array throws
     * ArrayIndexOutOfBoundsException, a null element throws NullPointerException, and later
     * columns are ignored. channelBillBO stays unset.
     */
    public static AliPayBillBO getAliPayBillBO(String[] object) {
        return AliPayBillBO.builder()
                .tradeNo(object[0].trim())
                .outTradeNo(object[1].trim())
                .businessType(object[2].trim())
                .tradeName(object[3].trim())
                .createTime(object[4].trim())
                .finishTime(object[5].trim())
                .storeNumber(object[6].trim())
                .storeName(object[7].trim())
                .operator(object[8].trim())
                .terminalNumber(object[9].trim())
                .clientAccount(object[10].trim())
                .orderAmount(object[11].trim())
                .realAmount(object[12].trim())
                .redPaperAmount(object[13].trim())
                .jifenbaoAmount(object[14].trim())
                .zfbDiscountAmount(object[15].trim())
                .merchantOffersAmount(object[16].trim())
                .CouponWriteOffAmount(object[17].trim())
                .couponName(object[18].trim())
                .merchantRedAmount(object[19].trim())
                .cardAmount(object[20].trim())
                .refundNo(object[21].trim())
                .serviceFee(object[22].trim())
                .fenrun(object[23].trim())
                .remark(object[24].trim())
                .build();
    }
}
