/*
 * Keeps third-party relation rows looked up by apply code, with selective insert and update and a
 * no-argument list beside BaseMapper's CRUD.
 */
package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.ThirdPartyRelation;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * @Description ThirdPartyRelationMapper
 */
@Mapper
public interface ThirdPartyRelationMapper extends BaseMapper<ThirdPartyRelation> {


    ThirdPartyRelation getRelationInfoByApplyCode(@Param("applyCode")String applyCode);

    int insertSelective(ThirdPartyRelation thirdPartyRelation);

    int updateByPrimaryKeySelective(ThirdPartyRelation thirdPartyRelation);

    /**
     * Takes no arguments, unlike BaseMapper's selectList, which takes a query wrapper.
     */
    List<ThirdPartyRelation> selectList();
}
