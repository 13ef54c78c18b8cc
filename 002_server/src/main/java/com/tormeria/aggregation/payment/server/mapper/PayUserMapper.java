/*
 * Maps PayUser rows, adding lookups by user name or mobile and selective insert and update on top
 * of BaseMapper's CRUD.
 */
package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.PayUser;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * @Description 用户Mapper
 */
@Mapper
public interface PayUserMapper extends BaseMapper<PayUser> {
    
    PayUser findPayUserByUserName(@Param("userName") String userName);
    PayUser findPayUserByMobile(@Param("mobile")String mobile);

    /**
     * Returns the affected row count.
     */
    int insertSelectiveCourse(PayUser payUser);

    int updateByPrimaryKeySelective(PayUser payUser);
}
