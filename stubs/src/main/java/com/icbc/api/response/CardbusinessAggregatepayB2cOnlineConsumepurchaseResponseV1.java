/*
 * Stand-in for the ICBC open-API SDK class
 * com.icbc.api.response.CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1, which no
 * registry serves. Written from its callers in this project (service/impl/ICBCPayServiceImpl),
 * called members only; read by fastjson from the answer's response_biz_content.
 */
package com.icbc.api.response;

import com.icbc.api.IcbcResponse;

/**
 * 聚合支付B2C线上消费下单 answer.
 */
public class CardbusinessAggregatepayB2cOnlineConsumepurchaseResponseV1 extends IcbcResponse {

    /** 微信支付数据包, JSON text of the JSAPI pay parameters */
    private String wx_data_package;

    public String getWx_data_package() {
        return wx_data_package;
    }

    public void setWx_data_package(String wx_data_package) {
        this.wx_data_package = wx_data_package;
    }
}
