package com.tormeria.aggregation.payment.server.mybank.bo;

import com.tormeria.aggregation.payment.common.model.PayIsvThird;
import com.tormeria.aggregation.payment.common.model.PayMchThird;
import com.tormeria.aggregation.payment.server.mybank.MybankClient;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.math.BigDecimal;

/**
 * @ClassName MyBankSharingBO
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MyBankSharingBO {
    /**
     * 分账方商户号
     */
    private String mchCode;
    /**
     * 分账金额
     */
    private BigDecimal amount;
    /**
     * 分账用途
     */
    private String purpose;
    /**
     * 商户订单号
     */
    private String outTradeNo;
    /**
     * 网商支付订单号
     */
    private String tradeNo;
    /**
     * 网商分账订单号
     */
    private String shareTradeNo;
    /**
     * 网商退款订单号
     */
    private String refundTradeNo;
    /**
     * 商户第三方支付参数配置
     */
    private PayMchThird payMchThird;
    /**
     * 网商client
     */
    private MybankClient mybankClient;
    /**
     * 服务商第三方支付参数配置
     */
    private PayIsvThird payIsvThird;
}
