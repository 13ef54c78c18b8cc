/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class
 * BkcloudfundsBillpayBatchFinishNotifyModel, which no registry serves. Written from its callers in
 * this project (BkcloudfundsBillpayBatchFinishNotifyServiceImpl), called members only. Filled and
 * read field by field by internal.parser.xml.XmlConverter (element name = field name, first letter
 * upper-case).
 */
package com.tormeria.aggregation.payment.server.mybank.domain.model.notify;

/**
 * 分账批次完成通知 body.
 */
public class BkcloudfundsBillpayBatchFinishNotifyModel {

    /** 合作方机构号 */
    private String isvOrgId;
    /** 批次号 */
    private String batchNo;
    /** 网商批次实例号 */
    private String batchInstanceId;

    public String getIsvOrgId() {
        return isvOrgId;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public String getBatchInstanceId() {
        return batchInstanceId;
    }
}
