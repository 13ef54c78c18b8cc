/*
 * Plain data holder, with Lombok-generated accessors, pairing a merchant's number and name with
 * its payment channel list, channel code and payment application code.
 */
package com.tormeria.aggregation.payment.common.vo.mchvo;

import lombok.Data;

@Data
public class MerchantPayInfoVO {
    /**
     * 商户号
     */
    private String merchantNum;
    /**
     * 商户名称
     */
    private String merchantName;
    /**
    * 该商户下的支付渠道
    * **/
    private String payTypeList;
    /**
     * 渠道code
     */
    private String chanCode;
    /**
     * 支付应用code
     */
    private String applyCode;
}
