/*
 * Maps UserTransferInfo rows and finds an openId by phone and merchant number.
 */
package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.UserTransferInfo;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * @Description UserTransferInfoMapper
 */
@Mapper
public interface UserTransferInfoMapper extends BaseMapper<UserTransferInfo> {

    /**
     * Gives null when no row matches; several matches make MyBatis throw.
     */
    String selectOpenIdByPhone(@Param("phone") String phone, @Param("merchantNum") String merchantNum);



}
