/*
 * Handles profit-sharing rule maintenance under /rules: create, update, delete, enable, listing a
 * main merchant's enabled rules, and reading one rule's detail. Every handler returns the
 * BaseResponse built by ProfitSharingRulesService, so success, error text and payload are all
 * decided in the service layer.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.tormeria.aggregation.payment.common.vo.ProfitSharingRulesReqVO;
import com.tormeria.aggregation.payment.common.vo.ReqRulesStatusVO;
import com.tormeria.aggregation.payment.server.service.ProfitSharingRulesService;
import com.tormeria.framework.response.BaseResponse;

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
 * @Description: 分账规则
 */
@RequestMapping("/rules")
@RestController
public class ProfitSharingRulesController {

    private  static final Logger log = LoggerFactory.getLogger(ProfitSharingRulesController.class);

    @Autowired
    private ProfitSharingRulesService rulesService;

    /**
     *  分账规则新增
     *
     * */
    @PostMapping("/save")
    public BaseResponse saveRules(@RequestBody ProfitSharingRulesReqVO rulesReqVO){
        // Create and update accept the same ProfitSharingRulesReqVO body type, so a change to that
        // VO affects both endpoints.
        BaseResponse baseResponse = rulesService.saveRules(rulesReqVO);
        return baseResponse;

    }
    /**
     *  分账规则更新
     *
     * */
    @PostMapping("/update")
    public BaseResponse updateRules(@RequestBody ProfitSharingRulesReqVO rulesReqVO){
        BaseResponse baseResponse = rulesService.updateRules(rulesReqVO);
        return baseResponse;

    }
    /**
     *  分账规则删除
     *
     * */
    @PostMapping("/delete")
    public BaseResponse deleteRules(@RequestBody ReqRulesStatusVO rulesStatusVO){
        // Delete and enable likewise share the ReqRulesStatusVO body type, and both are POST
        // endpoints whose outcome comes entirely from the service.
        BaseResponse baseResponse = rulesService.deleteRules(rulesStatusVO);
        return baseResponse;

    }
    /**
     *  分账规则启用
     *
     * */
    @PostMapping("/start")
    public BaseResponse startRules(@RequestBody ReqRulesStatusVO rulesStatusVO){
        BaseResponse baseResponse = rulesService.startRules(rulesStatusVO);
        return baseResponse;

    }
    /**
     *  查询主账户下面所有启用的分账规则
     *
     * */
    @GetMapping("/query_rules_all")
    public BaseResponse getStartRulesList(@RequestParam("mainMerchant") String mainMerchant){
        // mainMerchant is a required query parameter, so a request without it fails in Spring
        // before the service is called.
        BaseResponse baseResponse = rulesService.getStartRulesList(mainMerchant);
        return baseResponse;

    }
    /**
     *查询分账规则明细
     *
     * */
    @GetMapping("/query_rules")
    public BaseResponse queryStartRules(@RequestParam("ruleId")String ruleId){
        // ruleId arrives as a String, and any conversion or lookup of it is left to the service.
        BaseResponse baseResponse = rulesService.queryStartRules(ruleId);
        return baseResponse;

    }
}
