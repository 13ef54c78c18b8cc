/*
 * Fetches one IsvInfo by ISV org id and channel code.
 */
package com.tormeria.aggregation.payment.server.mapper;

import com.tormeria.aggregation.payment.common.model.IsvInfo;

import org.apache.ibatis.annotations.Param;

public interface IsvInfoMapper {
    /**
     * The arguments bind as code and channel, not by their Java names.
     */
    IsvInfo selectOne(@Param("code") String isvOrgId, @Param("channel") String channelCode);
}
