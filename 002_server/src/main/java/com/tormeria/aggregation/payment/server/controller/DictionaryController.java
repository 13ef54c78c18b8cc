/*
 * Serves two dictionary trees as JSON at root-level paths, returning the service's BaseResponse
 * unchanged. It also exposes a GET that runs the reconciliation steps for a given date and logs
 * how long they took.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.tormeria.aggregation.payment.common.vo.DictionaryAndChildrenRes;
import com.tormeria.aggregation.payment.server.service.DictionaryService;
import com.tormeria.aggregation.payment.server.service.reconciliation.IReconciliationService;
import com.tormeria.framework.response.BaseResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description 字典相关接口
 */
@RestController
@Api(tags = "字典服务")
public class DictionaryController {
    private final static Logger log = LoggerFactory.getLogger(DictionaryController.class);

    @Resource
    private DictionaryService dictionaryService;

    /**
     * Used only by testaaa.
     */
    @Resource
    private IReconciliationService iReconciliationService;

    /**
     * 获取国标三级联动
     */
    @ApiOperation(value = "国标三级联动", notes = "国标三级联动")
    @RequestMapping(value = "/dictionary_gb_List", method = RequestMethod.GET)
    public BaseResponse<List<DictionaryAndChildrenRes>> getDictionaryList() {
        return dictionaryService.getDictionaryList();
    }

    /**
     * 获取行业二级细分
     */
    @ApiOperation(value = "行业二级细分", notes = "行业二级细分")
    @RequestMapping(value = "/dictionary_hy_List", method = RequestMethod.GET)
    public BaseResponse<List<DictionaryAndChildrenRes>> getIndustryDictionaryList() {
        return dictionaryService.getIndustryDictionaryList();
    }

    @RequestMapping(value = "/testaaa", method = RequestMethod.GET)
    public void testaaa(String beforeDate) {
        // Runs launcher and then polymerization for the same date, one after the other on the
        // request thread. beforeDate is bound by name as optional, so it is null when the query
        // omits it.
        long a=System.currentTimeMillis();
        iReconciliationService.launcher(beforeDate);
        iReconciliationService.polymerization(beforeDate);
        long b=System.currentTimeMillis();
        // Elapsed time is logged in whole seconds by integer division, so 2500 ms shows as 2 and
        // anything under 1000 ms shows as 0.
        log.info("对账耗时{}",(b-a)/1000);
    }
}
