/*
 * Holds what filterBill reads from one bill record's attach: whether the record belongs to the
 * current pay environment, plus its apply code, service code and pay type.
 */
package com.tormeria.aggregation.payment.server.service.reconciliation.bo;

/**
 * @Description: 对账账单实体类
 */
public class BillFilter {
    //    账单支付环境
    private Boolean env;
    //    申请业务代码
    private String applyCode;
    //    业务类型
    private String serviceCode;
    //    交易类型
    private String payType;

    /**
     * WeChat unboxes this flag in a stream filter to keep or drop a bill record. The other three
     * values are passed on into the channel bill.
     */
    public Boolean getEnv() {
        return env;
    }

    public void setEnv(Boolean env) {
        this.env = env;
    }

    public String getApplyCode() {
        return applyCode;
    }

    public void setApplyCode(String applyCode) {
        this.applyCode = applyCode;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
