/*
 * Keeps error_bill rows grouped by batch number, with a count, delete and list per batch. A
 * RequestErrorBillVo filter drives a paged list, a total count and an unpaged list, so paged and
 * export views share the same criteria.
 */
package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.tormeria.aggregation.payment.common.model.ErrorBill;
import com.tormeria.aggregation.payment.common.vo.RequestErrorBillVo;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * 错误账单表
 */
public interface ErrorBillMapper extends BaseMapper<ErrorBill> {
    /**
     * count(id) yields 0 for an unknown batch, so the int return never receives null.
     */
    @Select("select count(id) from error_bill where batch_number=#{number}")
    int getCountByBatchNumber(@Param("number") String number);

    /**
     * Removes every row of the batch, so a batch can be cleared before its errors are written
     * again.
     */
    @Delete("delete from error_bill where batch_number=#{batchNumber}")
    void deleteByBatchNumber(@Param("batchNumber") String batchNumber);

    @Select("select * from error_bill where batch_number=#{number}")
    List<ErrorBill> getListByBatchNumber(@Param("number") String number);

    /**
     * With the MyBatis-Plus pagination interceptor registered, the Page argument adds the limit
     * and the total count. The filters are read through the vo prefix.
     */
    IPage<ErrorBill> getByQuery(Page<ErrorBill> page, @Param("vo") RequestErrorBillVo vo);

    /**
     * Counts rows under the same vo filters as getByQuery.
     */
    Long getCountByQuery(@Param("vo") RequestErrorBillVo vo);

    List<ErrorBill> getByQueryList(@Param("vo")RequestErrorBillVo vo);
}
