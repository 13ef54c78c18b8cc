/*
 * Stand-in for the ICBC open-API SDK class
 * com.icbc.api.response.CardbusinessAggregatepayB2cOnlineRefundqryResponseV1, which no registry
 * serves. Written from its callers in this project (service/impl/ICBCPayServiceImpl,
 * rabbitmq/RabbitConsumer), called members only; read by fastjson from the answer's
 * response_biz_content.
 */
package com.icbc.api.response;

import com.icbc.api.IcbcResponse;

/**
 * 聚合支付B2C线上退款查询 answer.
 */
public class CardbusinessAggregatepayB2cOnlineRefundqryResponseV1 extends IcbcResponse {

    /** 退款状态: 0 success, 1 failure, other pending */
    private String pay_status;
    /** 工行退款流水号 */
    private String intrx_serial_no;
    /** 商户退款单号 */
    private String outtrx_serial_no;
    /** 退款金额 (分) */
    private String reject_amt;

    public String getPay_status() {
        return pay_status;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public String getIntrx_serial_no() {
        return intrx_serial_no;
    }

    public void setIntrx_serial_no(String intrx_serial_no) {
        this.intrx_serial_no = intrx_serial_no;
    }

    public String getOuttrx_serial_no() {
        return outtrx_serial_no;
    }

    public void setOuttrx_serial_no(String outtrx_serial_no) {
        this.outtrx_serial_no = outtrx_serial_no;
    }

    public String getReject_amt() {
        return reject_amt;
    }

    public void setReject_amt(String reject_amt) {
        this.reject_amt = reject_amt;
    }
}
