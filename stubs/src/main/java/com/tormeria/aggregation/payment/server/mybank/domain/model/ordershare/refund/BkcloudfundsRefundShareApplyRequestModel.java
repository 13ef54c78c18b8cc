/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class
 * BkcloudfundsRefundShareApplyRequestModel, which no registry serves. Written from its callers in
 * this project (mybank/business/MybankProfitSharing), called members only. Filled and read field
 * by field by internal.parser.xml.XmlConverter (element name = field name, first letter
 * upper-case).
 */
package com.tormeria.aggregation.payment.server.mybank.domain.model.ordershare.refund;

/**
 * 退分账申请 (bkcloudfunds refund.share.apply) request body.
 */
public class BkcloudfundsRefundShareApplyRequestModel {

    /** 合作方机构号 */
    private String isvOrgId;
    /** 商户号 */
    private String merchantId;
    /** 网商支付订单号 */
    private String relateOrderNo;
    /** 外部退分账流水号 */
    private String outTradeNo;
    /** 退款金额 (分) */
    private String totalAmount;
    /** 币种 */
    private String currency;
    /** 收款方明细 */
    private String payeeFundDetails;
    /** 出资方明细, Base64 of a JSON array */
    private String payerFundDetails;
    /** 退款原因 */
    private String reason;

    public String getIsvOrgId() {
        return isvOrgId;
    }

    public void setIsvOrgId(String isvOrgId) {
        this.isvOrgId = isvOrgId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getRelateOrderNo() {
        return relateOrderNo;
    }

    public void setRelateOrderNo(String relateOrderNo) {
        this.relateOrderNo = relateOrderNo;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPayeeFundDetails() {
        return payeeFundDetails;
    }

    public void setPayeeFundDetails(String payeeFundDetails) {
        this.payeeFundDetails = payeeFundDetails;
    }

    public String getPayerFundDetails() {
        return payerFundDetails;
    }

    public void setPayerFundDetails(String payerFundDetails) {
        this.payerFundDetails = payerFundDetails;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
