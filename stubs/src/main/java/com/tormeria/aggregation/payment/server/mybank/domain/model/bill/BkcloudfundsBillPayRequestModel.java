/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class BkcloudfundsBillPayRequestModel,
 * which no registry serves. Written from its callers in this project (addition/MybankAddition),
 * called members only. Filled and read field by field by internal.parser.xml.XmlConverter (element
 * name = field name, first letter upper-case).
 */
package com.tormeria.aggregation.payment.server.mybank.domain.model.bill;

/**
 * 云资金单笔支付 (bkcloudfunds bill.pay) request body.
 */
public class BkcloudfundsBillPayRequestModel {

    /** 合作方机构号 */
    private String isvOrgId;
    /** 收款方商户号 */
    private String payeeMerchantId;
    /** 外部交易号 */
    private String outTradeNo;
    /** 金额 (分) */
    private String totalAmount;
    /** 币种 */
    private String currency;
    /** 交易类型 */
    private String tradeType;
    /** 商品描述 */
    private String body;

    public void setIsvOrgId(String isvOrgId) {
        this.isvOrgId = isvOrgId;
    }

    public void setPayeeMerchantId(String payeeMerchantId) {
        this.payeeMerchantId = payeeMerchantId;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
