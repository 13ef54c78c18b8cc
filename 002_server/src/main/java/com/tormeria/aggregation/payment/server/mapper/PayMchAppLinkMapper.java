/*
 * Handles PayMchAppLink rows with BaseMapper CRUD plus one lookup of a single row by apply id,
 * which gives null when there is none.
 */
package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.PayMchAppLink;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface PayMchAppLinkMapper extends BaseMapper<PayMchAppLink> {
    PayMchAppLink selectOneByApplyId(Long applyId);
}
