/*
 * Stand-in for the ICBC open-API SDK class
 * com.icbc.api.response.CardbusinessAggregatepayB2cOnlineMerrefundResponseV1, which no registry
 * serves. Written from its callers in this project (service/impl/ICBCPayServiceImpl), called
 * members only; read by fastjson from the answer's response_biz_content.
 */
package com.icbc.api.response;

import com.icbc.api.IcbcResponse;

/**
 * 聚合支付B2C线上消费退款 answer: only the common return code and message are read.
 */
public class CardbusinessAggregatepayB2cOnlineMerrefundResponseV1 extends IcbcResponse {
}
