/*
 * Serves dictionary detail entries such as provinces, cities and their child areas by reading them
 * through the mapper. City and country lookups are the same parent-code query, using the province
 * or city code as the parent.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.tormeria.aggregation.payment.common.vo.DicDocDetail;
import com.tormeria.aggregation.payment.server.mapper.DicDocDetailMapper;
import com.tormeria.aggregation.payment.server.service.DicDocDetailService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class DicDocDetailServiceImpl implements DicDocDetailService {
    @Resource
    private DicDocDetailMapper dicDocDetailMapper;

    @Override
    public List<DicDocDetail> findByParentCode(String parentCode) {
        return dicDocDetailMapper.findByParentCode(parentCode);
    }

    @Override
    public List<DicDocDetail> findProvinceList() {

        return dicDocDetailMapper.findProvinceList();
    }

    /**
     * The cities of a province are the entries whose parent code is the province code.
     */
    @Override
    public List<DicDocDetail> findCityList(String provinceCode) {
        return findByParentCode(provinceCode);
    }

    /**
     * Same query one level down, with the city code as the parent.
     */
    @Override
    public List<DicDocDetail> findCountryList(String cityCode) {
        return findByParentCode(cityCode);
    }
}
