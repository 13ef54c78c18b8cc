/*
 * Reads and writes channel_bill rows, the bills reported by a payment channel, which are sliced by
 * contrast date, pay channel, apply code and pay type. Annotated methods carry their SQL inline,
 * and the others bind by their @Param names. deleteByDateAndMchCodeAndChannel and insertList
 * together let a caller replace one date/channel/apply-code slice. contrast_state then records
 * each row's reconciliation result.
 */
package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.ChannelBill;
import com.tormeria.aggregation.payment.common.vo.SummaryVo;
import com.tormeria.aggregation.payment.common.vo.business.BusinessBillVO;
import com.tormeria.aggregation.payment.server.mybank.domain.model.bill.BkcloudfundsBillRecordsModel;
import com.tormeria.aggregation.payment.server.service.reconciliation.bo.ChannelBillBO;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * 通道账单表
 */
@Mapper
public interface ChannelBillMapper extends BaseMapper<ChannelBill> {
    /**
     * Returns only status=1 rows, and all four filters must match exactly. A null argument binds
     * as SQL NULL, so that equality never holds and the list comes back empty.
     */
    @Select("select * from channel_bill where status=1 and  contrast_date=#{date} and pay_channel=#{payChannel} and apply_code=#{applyCode} and pay_type=#{payType}")
    List<ChannelBill> getByDateAndPayTypeAndMchCodeAndState(@Param("date") String date,
                                                            @Param("payChannel") String payChannel, @Param("applyCode") String applyCode, @Param("payType") String payType);

    /**
     * Writes contrast_state, not status. An id with no row updates nothing and raises no error.
     */
    @Update("update channel_bill set contrast_state=#{value} where id=#{id}")
    void updateStateById(@Param("value") String value, @Param("id") Long id);

    /**
     * Folds one date/trade-state/channel/apply-code slice into a single SummaryVo holding a count
     * and the sums of total_fee, poundage and refund_fee. With no matching rows the count is 0 but
     * the SUM columns are NULL, so those fields can be null. It does not filter on status=1.
     */
    @Select("select count(id) as count ,sum(total_fee) as total_fee,sum(poundage) as poundage,sum(refund_fee) as refund_fee from channel_bill where contrast_date=#{date} and trade_state=#{state} and pay_channel=#{payChannel} and apply_code=#{applyCode}")
    SummaryVo getByDateAndState(@Param("date") String date, @Param("state") String state,
                                @Param("payChannel") String payChannel, @Param("applyCode") String applyCode);

    /**
     * Removes every row of the slice, whatever its status. The Java argument order is date,
     * applyCode, payChannel.
     */
    @Delete("delete from channel_bill where contrast_date=#{billDate} and pay_channel=#{payChannel} and apply_Code=#{applyCode}")
    void deleteByDateAndMchCodeAndChannel(@Param("billDate") String billDate, @Param("applyCode") String applyCode,
                                          @Param("payChannel") String payChannel);

    /**
     * Matches transaction_id among status=1 rows. The result is a single object, so no match gives
     * null and two matches make MyBatis throw TooManyResultsException.
     */
    @Select("select * from channel_bill where status=1 and  transaction_id =#{tradeNo} and trade_state=#{tradeState}")
    ChannelBill getByTradeNoAndTradeState(@Param("tradeNo") String tradeNo, @Param("tradeState") String tradeState);

    /**
     * Returns every status=1 row, with no limit or paging.
     */
    @Select("select * from channel_bill where status=1 ")
    List<ChannelBill> selectListChannel();

    /**
     * The batch statement iterates the list bound as channelBills.
     */
    void insertList(@Param("channelBills") List<ChannelBill> channelBills);

    List<BkcloudfundsBillRecordsModel> getByBilllDate(@Param("billdate") String billdate, @Param("applyCodeList") List<String> applyCodeList);

    /**
     * Takes one contrast date and a list of merchant ids, bound as contrastDate and merchantIds.
     */
    List<ChannelBillBO> selectListByMerchantIds(@Param("contrastDate") String contrastDate, @Param("merchantIds") List<Long> merchantIds);

    /**
     * Both ends of the date range are passed as strings, together with the apply-code list.
     */
    List<BusinessBillVO> selectBusinessListByApplyCode(@Param("beginDate") String beginDate, @Param("applyCodeList") List<String> applyCodeList, @Param("endDate") String endDate);
}
