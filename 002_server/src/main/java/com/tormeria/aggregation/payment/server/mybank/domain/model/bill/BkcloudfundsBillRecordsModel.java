/*
 * Models one reconciliation record of a cloud acquiring bill and turns a list of them into
 * comma-separated text. The header and each record line end in a newline. billInputStream joins
 * the header with one line per record and returns the whole text as an in-memory UTF-8 byte
 * stream.
 */
package com.tormeria.aggregation.payment.server.mybank.domain.model.bill;

import lombok.Data;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 网商云收单 账务对账文本形式
 */
@Data
public class BkcloudfundsBillRecordsModel {

    /**
     * 交易渠道类型
     */
    private String channelType;

    /**
     * 交易类型
     */
    private String tradeType;

    /**
     * 批次号
     */
    private String batchNo;

    /**
     * 对账日
     */
    private String reconDt;

    /**
     * 网商订单号
     */
    private String mybankOrderNo;

    /**
     * isv支付单号
     */
    private String outTradeNo;

    /**
     * 渠道支付单号
     */
    private String channelTradeNo;

    /**
     * isv退款单号
     */
    private String outRefundNo;

    /**
     * 渠道退款单号
     */
    private String channelRefundNo;

    /**
     * 交易总金额
     */
    private String tradeAmount;

    /**
     * 实际金额
     */
    private String actualAmount;

    /**
     * 渠道手续费
     */
    private String channelFeeAmount;

    /**
     * 币种
     */
    private Integer ccy;

    /**
     * 用户标识
     */
    private String userId;

    /**
     * 商户号
     */
    private String merchantId;

    /**
     * 交易状态
     */
    private String status;

    /**
     * 备注
     */
    private String remark;

    /**
     * 创单时间
     */
    private String createTime;

    /**
     * 交易时间
     */
    private String tradeTime;

    /**
     * 获取文件头String
     * @return 头信息
     */
    public static String fileHeaderToString(){
        // The 19 header columns follow the same order as the fields written by toString, so a
        // field added or moved must change both methods together.
        return "渠道类型,交易类型,批次号,对账日," +
                "网商订单号,isv支付单号,渠道支付单号,isv退款单号,渠道退款单号," +
                "交易总金额,实际金额,渠道手续费,币种,用户标识," +
                "商户号,交易状态,备注,创单时间,交易时间\n";
    }

    /**
     * 将实体转为一行以逗号分隔的对账记录
     * @param b 实体
     * @return 对账记录行
     */
    public static String toString(BkcloudfundsBillRecordsModel b){
        // Each field is written as-is, with no quoting. A null field becomes the text "null"
        // through Java string concatenation, and ccy, an Integer, prints as its decimal number.
        return b.channelType +","+b.tradeType+","+b.batchNo+","+b.reconDt+","+
                b.mybankOrderNo+","+b.outTradeNo+","+b.channelTradeNo+","+b.outRefundNo+","+b.channelRefundNo+","+
                b.tradeAmount+","+b.actualAmount+","+b.channelFeeAmount+","+b.ccy+","+b.userId+","+
                b.merchantId+","+b.status+","+b.remark+","+b.createTime+","+b.tradeTime+"\n";
    }

    /**
     * An empty list yields a stream holding only the header line. A null list throws
     * NullPointerException at isEmpty.
     */
    public static InputStream billInputStream(List<BkcloudfundsBillRecordsModel> byBilllDate) throws IOException {
        StringBuilder info = new StringBuilder(fileHeaderToString());
        if(!byBilllDate.isEmpty()) {
            for (BkcloudfundsBillRecordsModel model : byBilllDate) {
                info.append(toString(model));
            }
        }
        // UTF-8 encoding keeps the Chinese header text intact. The bytes stay fully in memory, so
        // closing the returned ByteArrayInputStream has no effect.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(info.toString().getBytes(StandardCharsets.UTF_8));
        return inputStream;
    }


}
