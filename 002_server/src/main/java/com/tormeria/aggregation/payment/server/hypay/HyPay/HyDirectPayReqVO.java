/*
 * Request body for a scan-gun direct payment. Lombok @Data generates the getters, setters, equals,
 * hashCode and toString for these snake_case fields. The amount is an int, while all other fields
 * are strings.
 */
package com.tormeria.aggregation.payment.server.hypay.HyPay;

import io.swagger.annotations.ApiModel;
import lombok.Data;

@ApiModel("汇元扫码枪支付入参")
@Data
public class HyDirectPayReqVO  {

    private String out_trade_no;

    private String subject;

    private String attach;

    private int total_fee;

    private String clerk_uid;

    private String store_uid;

    private String device_code;

    private String desk_no;

    private String client_ip;

    private String terminal_info;

    private String auth_bar_code;

    private String channel_type;

    private String pay_option;

    private String meta_option;

}
