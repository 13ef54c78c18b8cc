package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.OfflinePayConfig;

/**
 * 线下支付配置信息
 */
public interface OfflinePayConfigMapper extends BaseMapper<OfflinePayConfig> {

}
