/*
 * Stand-in for the ICBC open-API SDK class
 * com.icbc.api.request.CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1, which no
 * registry serves. Written from its caller in this project (service/impl/ICBCPayServiceImpl),
 * called members only; the biz-content fields keep the gateway's snake_case names, as the caller
 * sets them.
 */
package com.icbc.api.request;

import com.icbc.api.BizContent;
import com.icbc.api.IcbcRequest;
import com.icbc.api.response.CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1;

/**
 * 聚合支付B2C线上消费下单 (cardbusiness/aggregatepay/b2c/online/consumepurchase V1).
 */
public class CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1 extends IcbcRequest<CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1> {

    @Override
    public Class<CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1> getResponseClass() {
        return CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1.class;
    }

    public static class CardbusinessAggregatepayB2cOnlineConsumepurchaseRequestV1Biz implements BizContent {

        /** 商户编号 */
        private String mer_id;
        /** 商户订单号 */
        private String out_trade_no;
        /** 支付方式 */
        private String pay_mode;
        /** 接入类型 */
        private String access_type;
        /** 商户协议号 */
        private String mer_prtcl_no;
        /** 订单日期 */
        private String orig_date_time;
        /** 设备信息 */
        private String decive_info;
        /** 商品描述 */
        private String body;
        /** 币种 */
        private String fee_type;
        /** 终端ip */
        private String spbill_create_ip;
        /** 订单总金额 (分) */
        private String total_fee;
        /** 通知地址 */
        private String mer_url;
        /** 商户公众号APPID */
        private String shop_appid;
        /** 工行APPID */
        private String icbc_appid;
        /** 用户openid */
        private String open_id;
        /** 附加数据 */
        private String attach;
        /** 通知类型 */
        private String notify_type;
        /** 结果类型 */
        private String result_type;

        public String getMer_id() {
            return mer_id;
        }

        public void setMer_id(String mer_id) {
            this.mer_id = mer_id;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public void setOut_trade_no(String out_trade_no) {
            this.out_trade_no = out_trade_no;
        }

        public String getPay_mode() {
            return pay_mode;
        }

        public void setPay_mode(String pay_mode) {
            this.pay_mode = pay_mode;
        }

        public String getAccess_type() {
            return access_type;
        }

        public void setAccess_type(String access_type) {
            this.access_type = access_type;
        }

        public String getMer_prtcl_no() {
            return mer_prtcl_no;
        }

        public void setMer_prtcl_no(String mer_prtcl_no) {
            this.mer_prtcl_no = mer_prtcl_no;
        }

        public String getOrig_date_time() {
            return orig_date_time;
        }

        public void setOrig_date_time(String orig_date_time) {
            this.orig_date_time = orig_date_time;
        }

        public String getDecive_info() {
            return decive_info;
        }

        public void setDecive_info(String decive_info) {
            this.decive_info = decive_info;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getFee_type() {
            return fee_type;
        }

        public void setFee_type(String fee_type) {
            this.fee_type = fee_type;
        }

        public String getSpbill_create_ip() {
            return spbill_create_ip;
        }

        public void setSpbill_create_ip(String spbill_create_ip) {
            this.spbill_create_ip = spbill_create_ip;
        }

        public String getTotal_fee() {
            return total_fee;
        }

        public void setTotal_fee(String total_fee) {
            this.total_fee = total_fee;
        }

        public String getMer_url() {
            return mer_url;
        }

        public void setMer_url(String mer_url) {
            this.mer_url = mer_url;
        }

        public String getShop_appid() {
            return shop_appid;
        }

        public void setShop_appid(String shop_appid) {
            this.shop_appid = shop_appid;
        }

        public String getIcbc_appid() {
            return icbc_appid;
        }

        public void setIcbc_appid(String icbc_appid) {
            this.icbc_appid = icbc_appid;
        }

        public String getOpen_id() {
            return open_id;
        }

        public void setOpen_id(String open_id) {
            this.open_id = open_id;
        }

        public String getAttach() {
            return attach;
        }

        public void setAttach(String attach) {
            this.attach = attach;
        }

        public String getNotify_type() {
            return notify_type;
        }

        public void setNotify_type(String notify_type) {
            this.notify_type = notify_type;
        }

        public String getResult_type() {
            return result_type;
        }

        public void setResult_type(String result_type) {
            this.result_type = result_type;
        }
    }
}
