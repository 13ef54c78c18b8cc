/*
 * Converts a stored PayBill and an incoming RequestCreateOrderVo into builder-made business
 * objects. Each getter builds a fresh object, stores it in the matching field in place of any
 * earlier one, and returns it, so the fields hold only the last conversion.
 */
package com.tormeria.aggregation.payment.server.core.bo;

import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.vo.RequestCreateOrderVo;

public class PayBO {
    /**
     * Last result of getPayBillBO; null until that method is first called.
     */
    private PayBillBO payBillBO;
    /**
     * Last result of getOrderBO; null until that method is first called.
     */
    private RequestCreateOrderBO orderBO;

    /**
     * Copies every listed PayBill property one to one with no conversion; a null payBill throws
     * NullPointerException on the first getter.
     */
    public PayBillBO getPayBillBO(PayBill payBill) {

        payBillBO = PayBillBO.builder()
                .dealAmount(payBill.getDealAmount())
                .attach(payBill.getAttach())
                .dealTradeNo(payBill.getDealTradeNo())
                .goodsInfo(payBill.getGoodsInfo())
                .mchCode(payBill.getMchCode())
                .orderAmount(payBill.getOrderAmount())
                .outRefundNo(payBill.getOutRefundNo())
                .outTradeNo(payBill.getOutTradeNo())
                .payNotifyUrl(payBill.getPayNotifyUrl())
                .payTime(payBill.getPayTime())
                .refundAmount(payBill.getRefundAmount())
                .refundNo(payBill.getRefundNo())
                .refundNotifyUrl(payBill.getRefundNotifyUrl())
                .remake(payBill.getRemake())
                .serviceCode(payBill.getServiceCode())
                .tradeChannel(payBill.getTradeChannel())
                .tradeNo(payBill.getTradeNo())
                .tradeType(payBill.getTradeType())
                .build();
        return payBillBO;
    }

    public RequestCreateOrderBO getOrderBO(RequestCreateOrderVo orderVo) {
        // Same one-to-one copy, except actuallyAmount and totalAmount are each wrapped in a new
        // Money object built from the raw value; a null orderVo throws NullPointerException.
        orderBO = RequestCreateOrderBO.builder()
                .actuallyAmount(new Money(orderVo.getActuallyAmount()))
                .applyCode(orderVo.getApplyCode())
                .authCode(orderVo.getAuthCode())
                .discountVo(orderVo.getDiscountVo())
                .mchCode(orderVo.getMchCode())
                .nonceStr(orderVo.getNonceStr())
                .outTradeNo(orderVo.getOutTradeNo())
                .payChannel(orderVo.getPayChannel())
                .payNotifyUrl(orderVo.getPayNotifyUrl())
                .payType(orderVo.getPayType())
                .productInfo(orderVo.getProductInfo())
                .serviceCode(orderVo.getServiceCode())
                .sign(orderVo.getSign())
                .subUserSign(orderVo.getSubUserSign())
                .totalAmount(new Money(orderVo.getTotalAmount()))
                .userSign(orderVo.getUserSign())
                .build();
        return orderBO;
    }
}
