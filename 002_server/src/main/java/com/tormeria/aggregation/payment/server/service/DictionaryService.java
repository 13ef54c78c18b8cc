package com.tormeria.aggregation.payment.server.service;

import com.tormeria.aggregation.payment.common.model.Dictionary;
import com.tormeria.aggregation.payment.common.vo.DictionaryAndChildrenRes;
import com.tormeria.framework.response.BaseResponse;

import java.util.List;

/**
 * 字典
 */
public interface DictionaryService {

    /**
     * 按类型查询字典及其下级
     *
     * @param type
     * @return
     */
    BaseResponse<List<DictionaryAndChildrenRes>> findDictionaryAndChildrenByType(String type);

    /**
     * 查询字典列表
     *
     * @return
     */
    BaseResponse<List<DictionaryAndChildrenRes>> getDictionaryList();

    /**
     * 根据上级编码查询字典
     *
     * @param parentCode
     * @return
     */
    BaseResponse<List<Dictionary>> getDictionaryByParentCode(String parentCode);

    /**
     * 查询行业字典列表
     *
     * @return
     */
    BaseResponse<List<DictionaryAndChildrenRes>> getIndustryDictionaryList();
}
