/*
 * Stores AdditionRecord rows with BaseMapper CRUD, and adds a lookup by one trade number, a
 * bill-record list for a date and apply codes, and a status update.
 */
package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.AdditionRecord;
import com.tormeria.aggregation.payment.server.mybank.domain.model.bill.BkcloudfundsBillRecordsModel;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 交易服务生成索引表
 */
public interface AdditionRecordMapper extends BaseMapper<AdditionRecord> {
    AdditionRecord selectOneByOutTradeNoOrTradeNo(String outTradeNoOrTradeNo);

    /**
     * The statement must use the bound names billdate and applyCodeList.
     */
    List<BkcloudfundsBillRecordsModel> selectListByTestSftp(@Param("billdate") String billdate, @Param("applyCodeList") List<String> applyCodeList);

    void updateStatus(@Param("additionRecord") AdditionRecord additionRecord);

}
