/*
 * Manages profit-sharing bind records under /bind: save, update, paged listing, batch deletion,
 * and lookups by bind code or by main merchant. Each handler hands its request to
 * ProfitSharingBindService. Save, update and delete reply with an empty success, so callers do not
 * get the stored record back and must read it through one of the lookups.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.tormeria.aggregation.payment.common.model.ProfitSharingBind;
import com.tormeria.aggregation.payment.common.vo.RequestBindReqVO;
import com.tormeria.aggregation.payment.server.service.ProfitSharingBindService;
import com.tormeria.framework.page.PageResult;
import com.tormeria.framework.response.BaseResponse;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 分账绑定
 */
@RestController
@RequestMapping("/bind")
public class ProfitSharingBindController {

    private static final Logger log =  LoggerFactory.getLogger(ProfitSharingBindController.class);

    @Autowired
    private ProfitSharingBindService profitSharingBindService;

    /**
    *  保存分账绑定
     *
    * */
    @PostMapping("/save")
    public BaseResponse saveBind(@RequestBody ProfitSharingBind  profitSharingBind){
         profitSharingBindService.save(profitSharingBind);
         return BaseResponse.success();
    }

    /**
     *  更新分账绑定
     *
     * */
    @PostMapping("/update")
    public BaseResponse updateBind(@RequestBody ProfitSharingBind profitSharingBind){
        profitSharingBindService.updateBind(profitSharingBind);
        return BaseResponse.success();
    }

    /**
     * 分页查询分账绑定数据
     * @param bindReqVO
     * @return
     */
    @PostMapping("/getBinds")
    public BaseResponse queryBindList(@RequestBody RequestBindReqVO bindReqVO){
        // Paging parameters come in the RequestBindReqVO body, and the service's PageResult is
        // returned whole inside the success response.
        PageResult<ProfitSharingBind> binds = profitSharingBindService.getBinds(bindReqVO);
        return BaseResponse.success(binds);
    }

    /**
     * 删除绑定
     * @param list
     * @return
     */
    @PostMapping("/deleteBind")
    public BaseResponse deleteBind(@RequestBody List<Long> list){
        // Guard ahead of the service: a body of [] is answered with an error and nothing is
        // deleted, while [4, 7] goes on to deleteBind. A missing body is rejected by Spring before
        // this method runs, since @RequestBody is required by default.
        if(list.isEmpty()){
            return BaseResponse.error("数据不能为空");
        }
        profitSharingBindService.deleteBind(list);
        return BaseResponse.success();
    }

    /**
     * 根据绑定分账对象ID获取绑定对象
     *
     * @param bindCode
     * @return 返回结果
     */
    @GetMapping("/get_bind_info")
    public BaseResponse getBindInfoByBindCode(@RequestParam("bindCode") String bindCode){
        // Looks up a single bind by its bind code; the result is wrapped in a success response
        // without a null check, so an unknown code still yields success.
        ProfitSharingBind byBindCode = profitSharingBindService.getBindInfoByBindCode(bindCode);
        return BaseResponse.success(byBindCode);
    }

    /**
     * 绑定对象列表
     *
     * @param merchant
     * @return 返回结果
     */
    @GetMapping("/get_bind_list")
    public BaseResponse getBindInfoByMerchant(@RequestParam("merchant") String merchant){
        // The merchant parameter selects binds by main merchant and returns a list, which can hold
        // several binds, rather than a single record.
        List<ProfitSharingBind> byMainMerchant = profitSharingBindService.getBindByMainMerchant(merchant);
        return BaseResponse.success(byMainMerchant);
    }



}
