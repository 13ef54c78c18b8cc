package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.ThirdNotifyRecord;

/**
 * @Description 第三方通知记录Mapper
 */
public interface ThirdNotifyRecordMapper extends BaseMapper<ThirdNotifyRecord> {
}
