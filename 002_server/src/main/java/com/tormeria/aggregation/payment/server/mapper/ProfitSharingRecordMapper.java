package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.ProfitSharingRecord;

import org.apache.ibatis.annotations.Mapper;

/**
 * @Description 分账记录Mapper
 */
@Mapper
public interface ProfitSharingRecordMapper extends BaseMapper<ProfitSharingRecord> {


}
