/*
 * Models a bank payment notification request: envelope fields (app id, charset, format, encryption
 * type, timestamp, signature) plus the message body, held both as the raw biz_content string and
 * as a typed ICBCNoticeBizContentVo.
 */
package com.tormeria.aggregation.payment.common.vo.icbc;

import io.swagger.annotations.ApiModel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 工商银行通知请求
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ApiModel(value = "聚合支付B2C线上消费下单通知请求参数")
public class ICBCNoticeReqVo {

    //来源，与请求时一致
    private String from;
    //使用 platform-notification
    private String api;
    //工行为支付平台分配的应用唯一标识
    private String app_id;
    //编码格式，与请求保持一致
    private String charset;
    //格式，与请求保持一致
    private String format;
    //数据加密方式，AES 以当前请求加密时约定的密钥和算法进行加密；NONE 明文，以明文形式传送
    private String encrypt_type;
    //调用时间，与请求保持一致
    private String timestamp;
    //报文主体，以密文形式传送或明文形式传送(model = text)，object或object的base64密文
    private String biz_content;

    /**
     * Typed form of biz_content; this class never fills it from that string, so it stays null
     * unless set through the setter, builder or all-args constructor.
     */
    private ICBCNoticeBizContentVo bizContent;

    //签名算法,与上级请求保持一致
    private String sign_type;
    //参数签名,工行签名后会做base64运算
    private String sign;
}
