/*
 * Handles pay_apply, the mini-program merchant configuration keyed by apply code. It adds
 * selective insert and update to BaseMapper, plus lookups by company, apply code, id and pay
 * merchant ids.
 */
package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.PayApply;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * 小程序商户配置表
 */
@Mapper
public interface PayApplyMapper extends BaseMapper<PayApply> {
    List<PayApply> selectPayApplyByCompanyId(@Param("companyId") Long companyId);

    /**
     * Returns the apply codes of rows with check_state=1.
     */
    @Select("select apply_code from pay_apply where check_state=1")
    List<String> getListByCheckState();

    int insertSelectiveCourse(PayApply payApply);

    int updateByPrimaryKeySelective(PayApply payApply);

    PayApply getByApplyCode(String code);

    /**
     * limit 1 keeps this single-object method from throwing when an apply code repeats. Without an
     * order by, which row is returned is undefined.
     */
    @Select("select * from pay_apply where apply_code=#{applyCode} limit 1")
    PayApply getNameByApplyCode(String applyCode);

    PayApply queryObject(@Param("id") Long id);

    List<PayApply> queryPayApplyByPayMchId(Long payMchId, String mchRole);

    /**
     * Takes a list of pay merchant ids, bound as payMchIds.
     */
    List<PayApply> queryPayApplyBetch(@Param("payMchIds") List<Long> payMchIds);
}
