/*
 * Writes BatchAdditionBill rows with BaseMapper CRUD, inserts a whole list in one call, and
 * rewrites the instance id of the rows tied to an ISV org id.
 */
package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.BatchAdditionBill;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 批次额外账单记录表
 *
 */
@Mapper
public interface BatchAdditionBillMapper extends BaseMapper<BatchAdditionBill> {
    void insertList(@Param("batchAdditionBillList") List<BatchAdditionBill> batchAdditionBillList);

    void updateInstanceIdByIsvOrgId(@Param("isvOrgId") String isvOrgId, @Param("instanceId") String instanceId);

}
