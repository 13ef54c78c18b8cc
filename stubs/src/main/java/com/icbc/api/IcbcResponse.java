/*
 * Stand-in for the response side of the ICBC open-API SDK, which no registry serves. Written from
 * its callers in this project (service/impl/ICBCPayServiceImpl: isSuccess, getReturnMsg; the
 * whole response is logged as JSON through its getters), called members only.
 */
package com.icbc.api;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The common part of every response_biz_content: return_code 0 means success.
 */
public abstract class IcbcResponse {

    @JSONField(name = "return_code")
    private int returnCode;

    @JSONField(name = "return_msg")
    private String returnMsg;

    @JSONField(name = "msg_id")
    private String msgId;

    public boolean isSuccess() {
        return returnCode == 0;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
