/*
 * Stand-in for the ICBC open-API SDK class
 * com.icbc.api.request.CardbusinessAggregatepayB2cOnlineMerrefundRequestV1, which no registry
 * serves. Written from its caller in this project (service/impl/ICBCPayServiceImpl), called
 * members only; the biz-content fields keep the gateway's snake_case names, as the caller sets
 * them.
 */
package com.icbc.api.request;

import com.icbc.api.BizContent;
import com.icbc.api.IcbcRequest;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineMerrefundResponseV1;

/**
 * 聚合支付B2C线上消费退款 (cardbusiness/aggregatepay/b2c/online/merrefund V1).
 */
public class CardbusinessAggregatepayB2cOnlineMerrefundRequestV1 extends IcbcRequest<CardbusinessAggregatepayB2cOnlineMerrefundResponseV1> {

    @Override
    public Class<CardbusinessAggregatepayB2cOnlineMerrefundResponseV1> getResponseClass() {
        return CardbusinessAggregatepayB2cOnlineMerrefundResponseV1.class;
    }

    public static class CardbusinessAggregatepayB2cOnlineMerrefundRequestV1Biz implements BizContent {

        /** 商户编号 */
        private String mer_id;
        /** 退款单号 */
        private String outtrx_serial_no;
        /** 商户订单号 */
        private String out_trade_no;
        /** 退款总金额 (分) */
        private String ret_total_amt;
        /** 交易币种 */
        private String trnsc_ccy;
        /** 工行APPID */
        private String icbc_appid;
        /** 商户协议号 */
        private String mer_prtcl_no;

        public String getMer_id() {
            return mer_id;
        }

        public void setMer_id(String mer_id) {
            this.mer_id = mer_id;
        }

        public String getOuttrx_serial_no() {
            return outtrx_serial_no;
        }

        public void setOuttrx_serial_no(String outtrx_serial_no) {
            this.outtrx_serial_no = outtrx_serial_no;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public void setOut_trade_no(String out_trade_no) {
            this.out_trade_no = out_trade_no;
        }

        public String getRet_total_amt() {
            return ret_total_amt;
        }

        public void setRet_total_amt(String ret_total_amt) {
            this.ret_total_amt = ret_total_amt;
        }

        public String getTrnsc_ccy() {
            return trnsc_ccy;
        }

        public void setTrnsc_ccy(String trnsc_ccy) {
            this.trnsc_ccy = trnsc_ccy;
        }

        public String getIcbc_appid() {
            return icbc_appid;
        }

        public void setIcbc_appid(String icbc_appid) {
            this.icbc_appid = icbc_appid;
        }

        public String getMer_prtcl_no() {
            return mer_prtcl_no;
        }

        public void setMer_prtcl_no(String mer_prtcl_no) {
            this.mer_prtcl_no = mer_prtcl_no;
        }
    }
}
