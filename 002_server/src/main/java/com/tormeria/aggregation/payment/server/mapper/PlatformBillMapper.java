package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.PlatformBill;
import com.tormeria.aggregation.payment.common.vo.PlatformVo;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * @Description 平台账单Mapper
 */
@Mapper
public interface PlatformBillMapper extends BaseMapper<PlatformBill> {


    /**
     * Single-row result: if more than one row matches all four keys, MyBatis throws instead of
     * picking one.
     */
    @Select("select * from platform_bill where trade_no =#{transactionId} and " +
            "contrast_date=#{billDate} and trade_state=#{tradeState} and trade_channel=#{payChannel}")
    PlatformBill getByTransactionIdAndDateAndStateAndPayChannel(
            @Param("transactionId") String transactionId, @Param("billDate")String billDate,
            @Param("tradeState") String tradeState,@Param("payChannel") String payChannel);

    /**
     * Same lookup without the trade state, so a payment and its refund on the same day and channel
     * both match and make this single-row call throw.
     */
    @Select("select * from platform_bill where trade_no =#{transactionId} and " +
            "contrast_date=#{billDate} and trade_channel=#{payChannel}")
    PlatformBill getByTransactionIdAndDateAndPayChannel(
            @Param("transactionId") String transactionId, @Param("billDate")String billDate,
            @Param("payChannel") String payChannel);

    /**
     * 根据transactionId 修改账单对账状态
     * @param value 对账状态
     * @param transactionId transactionId
     */
    @Update("update platform_bill set contrast_state=#{value} where trade_no=#{transactionId} or refund_no=#{transactionId}")
    void updateStateById(@Param("value") String value,@Param("transactionId") String transactionId);

    /**
     * 根据date/state,payChannel,mchCode 查询账单list
     * @param state 交易状态
     * @param date 对账日期
     * @param mchCode 商户号
     * @param payChannel 支付渠道
     * @return 账单列表list
     */
    @Select("select * from platform_bill where contrast_date=#{billDate} and trade_state=#{value} and " +
            "trade_channel=#{payChannel} and mch_code=#{mchCode}")
    List<PlatformBill> getByStateAndDateAndMchCodeAndPayChannel(@Param("value") String state,
                                                                @Param("billDate") String date,
                                                                @Param("mchCode") String mchCode,
                                                                @Param("payChannel") String payChannel);

    /**
     * 根据日期范围，date，payChannel,mchCode 查询账单数目/流水
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param billDate 日期
     * @param payChannel 支付渠道
     * @param mchCode 商户号
     * @return 统计结果 包含 账单数目/流水
     */
    @Select("select count(id) as count,sum(deal_amount) as fee from platform_bill where contrast_date=#{billDate} and" +
            " trade_channel=#{payChannel} and mch_code=#{mchCode} and (pay_time>#{startTime} and pay_time<=#{endTime})")
    PlatformVo getByDateAndChannelAndMchCode(@Param("startTime")String startTime, @Param("endTime")String endTime,
                                             @Param("billDate") String billDate,
                                             @Param("payChannel")String payChannel, @Param("mchCode")String mchCode);


    /**
     * 根据日期范围，date，payChannel,mchCode 查询账单数目/流水
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param billDate 日期
     * @param payChannel 支付渠道
     * @param mchCode 商户号
     * @param state 状态
     * @return 统计结果 包含 账单数目/流水
     */
    @Select("select count(id) as count,sum(deal_amount) as fee from platform_bill where contrast_date=#{billDate} and" +
            " trade_channel=#{payChannel} and mch_code=#{mchCode} and (refund_time>#{startTime} and refund_time<=#{endTime}) and trade_state=#{state} ")
    PlatformVo getByDateAndChannelAndMchCodeAndState(@Param("startTime")String startTime,
                                                     @Param("endTime")String endTime, @Param("billDate") String billDate,
                                                     @Param("payChannel")String payChannel, @Param("mchCode")String mchCode,
                                                     @Param("state") String state);

    /**
     * 根据时间、商户号、支付渠道 删除账单
     * @param billDate 日期
     * @param mchCode 商户号
     * @param payChannel 支付渠道
     */
    @Delete("delete from platform_bill where contrast_date=#{billDate} and trade_channel=#{payChannel} and " +
            "mch_code=#{mchCode}")
    void deleteByDateAndMchCodeAndChannel(@Param("billDate") String billDate,
                                          @Param("mchCode") String mchCode, @Param("payChannel") String payChannel);

    /**
     * 根据日期、渠道、商户号、交易类型 查单
     * @param date 日期
     * @param tradeChannel 渠道
     * @param mchCode 商户号
     * @param tradeType 交易类型
     * @return 订单list
     */
    @Select("select * from platform_bill where contrast_date=#{date} and trade_channel=#{tradeChannel} and " +
            "mch_code=#{mchCode} and trade_type=#{tradeType}")
    List<PlatformBill> getByDateAndPayTypeAndMchCodeAndState(@Param("date") String date,
                                                             @Param("tradeChannel") String tradeChannel,
                                                             @Param("mchCode") String mchCode,
                                                             @Param("tradeType") String tradeType);

    /**
     * 批量插入
     * @param platformBills
     */
    void insertList(@Param("platformBills") List<PlatformBill> platformBills);
}
