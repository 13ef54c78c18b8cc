package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.vo.datastatistics.PaySataStatistics;

import org.apache.ibatis.annotations.Mapper;

/**
 * @Description 数据统计Mapper
 */
@Mapper
public interface PaySataStatisticsMapper extends BaseMapper<PaySataStatistics> {
}
