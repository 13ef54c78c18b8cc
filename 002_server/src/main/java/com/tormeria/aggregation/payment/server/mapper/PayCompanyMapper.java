/*
 * Handles company merchant records, adding an id lookup and a selective insert and update to
 * BaseMapper CRUD.
 */
package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.PayCompany;

import org.apache.ibatis.annotations.Mapper;

/**
 * 公司商户表
 */
@Mapper
public interface PayCompanyMapper extends BaseMapper<PayCompany> {

    /**
     * 通过id查询公司信息
     *
     * @return
     */
    PayCompany queryObject(Long id);


    int insertSelectiveCourse(PayCompany company);

    /**
     * Returns the number of rows changed, so 0 means no row had that key.
     */
    int updateByPrimaryKeySelective(PayCompany company);
}
