/*
 * Stand-in for the MYbank (网商银行) bkcloudfunds open-API SDK class RespInfo, which no registry
 * serves. Written from its callers in this project (MybankAddition, MybankProfitSharing read it;
 * manage.CommonRequestHandler fills it for its replies), called members only. Filled and read
 * field by field by internal.parser.xml.XmlConverter (element name = field name, first letter
 * upper-case).
 */
package com.tormeria.aggregation.payment.server.mybank.domain;

/**
 * 应答信息: resultStatus "S" = success, "F" = failure, "U" = unknown; resultCode and resultMsg say why.
 */
public class RespInfo {

    /** 处理状态 S/F/U */
    private String resultStatus;
    /** 结果码 */
    private String resultCode;
    /** 结果信息 */
    private String resultMsg;

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
