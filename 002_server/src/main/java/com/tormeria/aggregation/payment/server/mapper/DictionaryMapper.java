/*
 * Manages Dictionary entries with BaseMapper CRUD. The added queries list entries by type code,
 * fetch one entry by type and code, return entries with their children for several types passed in
 * a single string, and list the entries under a parent code.
 */
package com.tormeria.aggregation.payment.server.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.tormeria.aggregation.payment.common.model.Dictionary;
import com.tormeria.aggregation.payment.common.vo.DictionaryAndChildrenRes;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 字典
 *
 */

@Mapper
public interface DictionaryMapper extends BaseMapper<Dictionary> {

    /**
     * 根据字典类型查询所有字典
     *
     * @param typeCode
     * @return
     */
    List<Dictionary> findByTypeCode(@Param("typeCode") String typeCode);

    /**
     * 查询单个对象
     *
     * @return
     */
    Dictionary findByTypeAndCode(@Param("type") String type, @Param("code") String code);

    /**
     * 查询多个字典下所有字典数据
     *
     * @param dicTypeArr
     * @return
     */
    List<DictionaryAndChildrenRes> getDictionaryList(@Param("dicTypeArr") String dicTypeArr);

    /**
     * Takes the parent code bound as parentCode and returns its child entries, or an empty list.
     */
    List<Dictionary> getDictionaryByParentCode(@Param("parentCode") String parentCode);
}
