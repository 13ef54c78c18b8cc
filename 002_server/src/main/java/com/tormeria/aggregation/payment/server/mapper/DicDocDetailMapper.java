package com.tormeria.aggregation.payment.server.mapper;

import com.tormeria.aggregation.payment.common.vo.DicDocDetail;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 字典数据接口
 */
@Repository
public interface DicDocDetailMapper {
    /**
     * 地域查询-根据上一级查询下一级
     *
     * @param code
     * @return
     */
    List<DicDocDetail> findByParentCode(String code);

    /**
     * 查询省份列表
     *
     * @return
     */
    List<DicDocDetail> findProvinceList();
}
