package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.PaymentRecords;

import org.apache.ibatis.annotations.Mapper;

/**
 * @Description 支付单Mapper
 */
@Mapper
public interface PaymentRecordsMapper extends BaseMapper<PaymentRecords> {


}
