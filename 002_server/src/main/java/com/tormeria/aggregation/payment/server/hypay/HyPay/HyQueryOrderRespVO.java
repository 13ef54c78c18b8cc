/*
 * Holds the fields of an order-query response, with getters and setters generated by Lombok's
 * @Data, on top of the shared response fields inherited from HyPublicParameRespVO. The
 * two-argument constructor builds a failure response directly from an error message and code.
 */
package com.tormeria.aggregation.payment.server.hypay.HyPay;

import lombok.Data;

@Data
public class HyQueryOrderRespVO extends HyPublicParameRespVO {

    /**
     * Value that the error constructor writes into return_code to mark a failed response.
     */
    public static final String FAIL = "FAIL";

    /**
     * 接口版本
     */
    private String version;

    /**
     * 海云应用id, 在海云支付系统的商户基本信息中提供
     */
    private String app_id;

    /**
     * 海云商户号, 在商户签约成功后由海云支付系统提供
     */
    private String mch_uid;

    /**
     * 服务商应用id（服务商发起时需要提交)
     */
    private String isv_app_id;

    /**
     * 服务商商户号（服务商发起时需要提交）
     */
    private String isv_mch_uid;

    /**
     * 商品描述
     */
    private String subject;

    /**
     * 商户侧交易流水号
     */
    private String out_trade_no;

    /**
     * 海云支付凭证号
     */
    private String hy_bill_no;

    /**
     * 支付通道交易流水号
     */
    private String channel_trade_no;

    /**
     * 条形码 码值
     */
    private String channel_bar_code;

    /**
     * 支付通道类型
     */
    private String channel_type;

    /**
     * 支付通道返回信息
     */
    private String channel_return_msg;

    /**
     * 交易状态
     */
    private String trade_status;

    /**
     * 付款银行
     */
    private String bank_type;

    /**
     * 支付总金额
     */
    private int total_fee;

    /**
     * 实付金额
     */
    private int real_fee;

    /**
     * 商家优惠金额
     */
    private int coupon_amt;

    /**
     * 完成时间
     */
    private String time_end;

    /**
     * 附加数据
     */
    private String attach;

    /**
     * 商户侧故事二维码所在门店ID
     */
    private String meta_option;

    /**
     * 商户侧故事二维码门店详细信息
     */
    private String pay_option;

    /**
     * Leaves every field at its default, null for the strings and 0 for the int amounts, so the
     * fields are then filled in through setters.
     */
    public HyQueryOrderRespVO() {

    }

    /**
     * Takes the message first and the code second, the opposite of the order in which the setters
     * below are called.
     */
    public HyQueryOrderRespVO(String errorMsg, String errorCode) {
        setReturn_code(FAIL);
        setError_code(errorCode);
        setError_msg(errorMsg);
    }
}
