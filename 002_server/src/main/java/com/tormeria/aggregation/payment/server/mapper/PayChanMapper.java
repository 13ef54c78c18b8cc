/*
 * Looks up a payment channel's display name in pay_chan by its code.
 */
package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.PayChan;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * 小程序微信支付宝配置表
 */
public interface PayChanMapper extends BaseMapper<PayChan> {
    /**
     * Returns null when no row has that code, and throws when several rows do.
     */
    @Select("select name from pay_chan where code=#{chanCode}")
    String getPayChanNameByChanCode(@Param("chanCode") String chanCode);

}
