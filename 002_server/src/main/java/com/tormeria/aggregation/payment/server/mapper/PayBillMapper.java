/*
 * Reads pay_bill, the external bill table, for reconciliation. Rows can be selected by merchant
 * code, window and channel; by window and channel; by a ReWriteBillVO filter; or one row by trade
 * or deal number.
 */
package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.vo.ReWriteBillVO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * 外部账单表
 */
@Mapper
public interface PayBillMapper extends BaseMapper<PayBill> {

    /**
     * A row qualifies if its pay time or its refund time falls strictly inside the window. So a
     * refund inside the window brings in a payment made earlier. tradeDate and endTradeDate bind
     * as startTime and endTime.
     */
    @Select("select * from pay_bill where mch_code=#{mchCode} and ((pay_time>#{startTime} and pay_time<#{endTime})" +
            " or (refund_time>#{startTime} and refund_time<#{endTime})) and trade_channel=#{channel}")
    List<PayBill> getPayBillByMchCodeAndTradeDateAndChannel(@Param("mchCode") String mchCode,
                                                            @Param("startTime") String tradeDate,
                                                            @Param("endTime") String endTradeDate,
                                                            @Param("channel") String tradeChannel);

    /**
     * Applies the same start and end window, with a trade channel, but without a merchant code.
     */
    List<PayBill> selectListByReconciliation(@Param("startTime") String startTime, @Param("endTime") String endTime, @Param("tradeChannel") String tradeChannel);

    List<PayBill> selectListByMchChan(ReWriteBillVO reWriteBillVO);

    PayBill selectOneByOutTradeNoOrDealNo(String tradeNoOrDealNo);
}
