package com.tormeria.aggregation.payment.server.service.reconciliation.bo;

import com.tormeria.aggregation.payment.server.enums.ContrastEnum;
import com.tormeria.aggregation.payment.server.enums.PayChanEnum;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;

/**
 * @des 账户明细的对象，用来解析合易升平台
 * */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class HeeMoneyBillBO {
    /** 合易升交易号**/
    private String hyTradeNo;

    /** 渠道类型**/
    private String channelType;

    /** 商户id**/
    private String mchUid;

    /** 商户名称**/
    private String mchName;

    private String outTradeNo;

    private String orderAmount;

    private String actuallyAmount;

    private String tradeState;

    private String settlementAmount;

    private String outRefundNo;

    private String hyRefundNo;

    private String refundState;

    private String orderRefundAmount;

    private String actuallyRefundAmount;

    private String submitRefundAmount;

    private String submitTime;

    private String handleTime;

    private ChannelBillBO channelBillBO;

    /**
     * Builds a reconciliation row for billDate from this parsed line. The amount fields must be
     * numeric strings like "12.50"; an amount the line has not (the refund amount of a payment line,
     * the order amounts of a refund line) counts as 0. A null tradeState or channelType throws.
     */
    public ChannelBillBO buildChannelBillBO(String billDate){
        // Any channel other than "微信" is recorded as Alipay. shouldAmount and payAmount both come
        // from actuallyAmount. handleTime is used as both the trade time and the refund time. The
        // row starts as not yet contrasted.
        ChannelBillBO channelBillBO = ChannelBillBO.builder()
                .status(1)
                .tradeTime(this.handleTime)
                .refundFee(new BigDecimal(StringUtils.defaultIfBlank(this.actuallyRefundAmount, "0")))
                .refundState(this.tradeState.equals("SUCCESS")?"":"SUCCESS")
                .tradeState(this.tradeState)
                .refundTime(this.handleTime)
                .payChannel(this.channelType.equals("微信")? PayChanEnum.WECHAT.getDisplay():PayChanEnum.ALIPAY.getDisplay())
                .shouldAmount(new BigDecimal(StringUtils.defaultIfBlank(this.actuallyAmount, "0")))
                .contrastDate(billDate)
                .mchOrderId(this.outTradeNo)
                .transactionId(this.hyTradeNo)
                .totalFee(new BigDecimal(StringUtils.defaultIfBlank(this.orderAmount, "0")))  /* 订单金额*/
                .refundId(this.hyRefundNo)
                .payAmount(new BigDecimal(StringUtils.defaultIfBlank(this.actuallyAmount, "0")))
                .contrastState(ContrastEnum.UN_CONTRAST.getValue())
                .build();
        return channelBillBO;
    }

}
