/*
 * Provides the province, city and district lookups under /manage/dic/. Each is a GET that returns
 * the service's list wrapped in a success response. A client walks down the levels by passing a
 * province code, then a city code.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.tormeria.aggregation.payment.common.vo.DicDocDetail;
import com.tormeria.aggregation.payment.server.service.DicDocDetailService;
import com.tormeria.framework.response.BaseResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 字典表查询相关接口
 */

@RestController
@Api(tags = "字典表相关接口（目前省市区）")
@RequestMapping(value = "/manage/dic/")
public class DicDocDetailController {
    private final static Logger log = LoggerFactory.getLogger(DicDocDetailController.class);

    @Resource
    private DicDocDetailService dicDocDetailService;


    /**
     * 查询省列表
     */
    @ApiOperation("查询省列表")
    @GetMapping("/findProvinceList")
    public BaseResponse findProvinceList(){
        List<DicDocDetail> dicDocDetailList = dicDocDetailService.findProvinceList();
        return BaseResponse.success(dicDocDetailList);
    }

    /**
     * 查询市列表
     *
     * @param provinceCode 省编码
     */
    @ApiOperation("查询市列表")
    @GetMapping("/findCityList")
    public BaseResponse findCityList(String provinceCode) {
        // provinceCode has no annotation, so Spring binds it from the query parameter of the same
        // name as optional; if that parameter is absent, the service receives null.
        List<DicDocDetail> dicDocDetailList = dicDocDetailService.findCityList(provinceCode);
        return BaseResponse.success(dicDocDetailList);
    }

    /**
     * 查询区列表
     *
     * @param cityCode 市编码
     */
    @ApiOperation("查询区列表")
    @GetMapping("/findCountryList")
    public BaseResponse findCountryList(String cityCode) {
        // cityCode binds the same way, so an omitted code reaches the service as null.
        List<DicDocDetail> dicDocDetailList = dicDocDetailService.findCountryList(cityCode);
        return BaseResponse.success(dicDocDetailList);
    }

}
