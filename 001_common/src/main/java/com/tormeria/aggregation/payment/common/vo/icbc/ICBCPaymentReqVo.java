/*
 * Holds one ICBC payment request as plain strings, one field per request parameter, named in
 * snake_case. Lombok generates the accessors, equals, hashCode, toString, an empty constructor, a
 * full constructor and a builder.
 */
package com.tormeria.aggregation.payment.common.vo.icbc;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * The all-args constructor takes the fields in their declared order, so adding or reordering a
 * field changes its parameters, while builder calls set fields by name.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class ICBCPaymentReqVo implements Serializable {

    //商家code
    private String mer_id;
    //订单编号
    private String out_trade_no;
    //支付模式
    private String pay_mode;
    //接入类型
    private String access_type;
    //商家协议号
    private String mer_prtcl_no;
    //协议有效期起始时间
    private String orig_date_time;
    //设备号
    private String decive_info;
    //商品描述
    private String body;
    //终端ip
    private String spbill_create_ip;
    //货币类型
    private String fee_type;
    //订单总金额
    private String total_fee;
    //商家微信公众平台注册APPID
    private String shop_appid;
    //消费者在微信公众号下的身份标识
    private String open_id;
    //消费者的微信unionid
    private String union_id;
    //商户接收回调通知的地址
    private String mer_url;
    //商户附加信息，原样返回
    private String attach;

}
