package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.PayCallback;

/**
 * 交易写入通知表
 */
public interface PayCallbackMapper extends BaseMapper<PayCallback> {
}
