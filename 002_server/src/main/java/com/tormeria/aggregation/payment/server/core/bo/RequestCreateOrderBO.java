package com.tormeria.aggregation.payment.server.core.bo;

import com.tormeria.aggregation.payment.common.vo.DiscountVo;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 创建交易Request BO
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class RequestCreateOrderBO {

    /**
     * 支付渠道
     * 必填
     *
     */
    private String payChannel;

    /**
     * 支付类型
     * 必填
     *
     */
    private String payType;
    /**
     * 发起交易机构
     * 必填
     */
    private String mchCode;

    /**
     * 服务类型
     * 必填
     *
     */
    private String serviceCode;

    /**
     * 自定义 用户唯一标识 码
     * 建议: 唯一识别用户的字段
     * 必填
     */
    private String userSign;

    /**
     * 子标识  若用户唯一标识无法满足可传此标识
     * 再次约定
     * 必填
     */
    private String subUserSign;



    /**
     * 外部交易流水号
     * 唯一
     * 机构生成
     */
    private String outTradeNo;

    /**
     * 交易总金额
     * 必填
     */
    private Money totalAmount;
    /**
     * 实际支付金额
     * 必填
     */
    private Money actuallyAmount;
    /**
     * 商品信息
     */
    private String productInfo;
    /**
     * 支付折扣
     */
    private DiscountVo discountVo;
    /**
     * 被扫支付 AuthCode
     * 必填
     */
    private String authCode;

    /**
     * 交易签名
     * 必填
     */
    private String sign;
    /**
     * 随机字符串
     * 非必填
     */
    private String nonceStr;
    /**
     * 回调通知URL
     * 机构提供
     * 必填
     */
    private String payNotifyUrl;

    /**
     * 被扫支付 AuthCode
     * 必填
     */
    private String applyCode;
}
