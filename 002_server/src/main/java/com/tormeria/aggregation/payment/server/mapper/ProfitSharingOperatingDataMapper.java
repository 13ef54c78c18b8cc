/*
 * Inserts profit-sharing operating data and reads it back by business date; it does not extend
 * BaseMapper, so these two methods are all it offers.
 */
package com.tormeria.aggregation.payment.server.mapper;

import com.tormeria.aggregation.payment.common.model.ProfitSharingOperatingData;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

/**
 * @Description 分账相关数据Mapper
 */
@Mapper
public interface ProfitSharingOperatingDataMapper {
    int insert(ProfitSharingOperatingData profitSharingOperatingData);

    /**
     * 按业务日期查询数据
     * @param chargeDate
     * @return
     */
    List<ProfitSharingOperatingData> selectProfitSharingOperatingDate(String chargeDate);
}
