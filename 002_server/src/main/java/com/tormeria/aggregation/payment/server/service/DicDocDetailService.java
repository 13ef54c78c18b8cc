package com.tormeria.aggregation.payment.server.service;

import com.tormeria.aggregation.payment.common.vo.DicDocDetail;

import java.util.List;

/**
 * 省市区字典
 */
public interface DicDocDetailService {

    /**
     * 根据上级编码查询
     *
     * @param parentCode
     * @return
     */
    List<DicDocDetail> findByParentCode(String parentCode);

    /**
     * 查询省份
     *
     * @return
     */
    List<DicDocDetail> findProvinceList();

    /**
     * 查询省份下的城市
     *
     * @param provinceCode
     * @return
     */
    List<DicDocDetail> findCityList(String provinceCode);

    /**
     * 查询城市下的区县
     *
     * @param cityCode
     * @return
     */
    List<DicDocDetail> findCountryList(String cityCode);
}
